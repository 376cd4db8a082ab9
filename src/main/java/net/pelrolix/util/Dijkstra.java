/*
 * Computes single-source shortest distances on an undirected weighted graph held as an adjacency
 * matrix. The constructor sizes the matrix, input adds edges, and find runs Dijkstra from one
 * vertex and logs each vertex's distance instead of returning it.
 */
package net.pelrolix.util;

public class Dijkstra {

    private int n; // 정점 개수
    /**
     * Vertices are numbered 1..n and row and column 0 are unused; a weight of 0 means no edge, so
     * zero-weight edges cannot be stored.
     */
    private int[][] maps; // 정점간 경로


    public Dijkstra(int v) {
        this.n = v;
        maps = new int[v+1][v+1];
    }

    //그래프 작성
    public void input(int x, int y, int weight) {
        maps[x][y] = weight;
        maps[y][x] = weight;
    }

    public void find(int v) {

        int path[] = new int[n+1];
        boolean visit[] = new boolean[n+1];

        // path, visit 초기화
        for(int i = 1; i < n+1; i++) {
            path[i] = Integer.MAX_VALUE;
        }

        path[v] = 0;
        visit[v] = true;

        // v와 직접 연결된 정점의 길이
        for(int i = 1; i < n+1; i++) {
            if(!visit[i] && maps[v][i] != 0) {
                path[i] = maps[v][i];
            }
        }

        // Each pass settles the nearest unvisited reachable vertex and relaxes its neighbours; n-1
        // passes are enough because the source is already settled.
        for(int a = 0; a < n-1; a++) {
            int min = Integer.MAX_VALUE;
            int k = -1;

            for(int b=1; b < n+1; b++){
                if(!visit[b] && path[b] != Integer.MAX_VALUE && path[b] < min) {
                    min = path[b];
                    k = b;
                }
            }

            // no reachable unvisited vertex left
            if(k == -1) {
                break;
            }

            visit[k] = true;

            for(int c = 1; c < n+1; c++) {
                if(!visit[c] && maps[k][c] != 0 && path[c] > path[k] + maps[k][c]) {
                    path[c] = path[k] + maps[k][c];
                }
            }
        }

        // 결과 출력
        for (int i = 1; i< n+1; i++) {
            CLog.d("ijk_dijkstra", path[i] + " ");
        }
    }
}
