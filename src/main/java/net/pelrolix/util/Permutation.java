/*
 * Finds the cheapest open route through all items by brute force. It tries every ordering, sums
 * the weights between consecutive items from a symmetric matrix filled by input, and keeps the
 * smallest sum with its order. Call input and, optionally, startAtStaticIndex before perm, then
 * read getShortestRes and getShortestSumPath.
 */
package net.pelrolix.util;

import java.util.ArrayList;
import java.util.Arrays;

public class Permutation {
    private int[] res;
    private ArrayList<Integer> itemList;

    private int n;
    private int r;

    /**
     * Indexed by item values, so every item must lie in 0..n; items [1,2,3] fit this 4x4 matrix.
     */
    private int[][] maps;

    private int shortestSumPath = Integer.MAX_VALUE;
    private int[] shortestRes;

    private long resCount = 0;

    
    
    private boolean isStartStatic = false;
    private int index = 0;

    public Permutation(ArrayList<Integer> itemList) {
        this.r = itemList.size();
        n = r;
        res = new int[n];
        shortestRes = new int[n];
        maps = new int[n+1][n+1];

        this.itemList = new ArrayList<>();
        for(int item : itemList){
            this.itemList.add(item);
        }
    }

    public void perm() {
        perm(itemList, 0);
    }

    public void startAtStaticIndex(boolean isStartStatic, int index){
        this.isStartStatic = isStartStatic;
        this.index = index;

    }

    public void perm(ArrayList<Integer> list, int depth) {

        // For example, res [2,1,3] costs maps[2][1] + maps[1][3]; there is no edge back to the
        // start.
        if (depth == r) {
            resCount++;
            int sum = 0;

            for(int i=0; i<res.length; i++){
                if(i > 0){
                    int start = res[i-1];
                    int end = res[i];
                    sum += maps[start][end];
                }

            }

            // With a fixed start, only orderings that begin with index compete; the strict < keeps
            // the first ordering found among equal sums.
            if(isStartStatic == true){
                if(res[0] == index){
                    if(sum < shortestSumPath){
                        shortestSumPath = sum;
                        for(int i=0; i<res.length; i++){
                            shortestRes[i] = res[i];
                        }
                    }
                    CLog.d("ijk_msg", "isStartStatic!!! Permutation resCount is  " + resCount + " - " + Arrays.toString(res) + " /sum is " + sum);
                }
            }else{
                if(sum < shortestSumPath){
                    shortestSumPath = sum;
                    for(int i=0; i<res.length; i++){
                        shortestRes[i] = res[i];
                    }
                }
                CLog.d("ijk_msg", "Permutation resCount is  " + resCount + " - " + Arrays.toString(res) + " /sum is " + sum);
            }

        }else {
            for(int i=0; i<n-depth; i++){
                // Removing element i and putting it back at i restores the list after each branch,
                // so all n! orderings are visited, which is 6 for 3 items.
                res[depth] = list.remove(i);
                perm(list, depth+1);
                list.add(i, res[depth]);
            }
        }
    }


    //그래프 작성
    public void input(int x, int y, int weight) {
        maps[x][y] = weight;
        maps[y][x] = weight;
    }

    public int[] getShortestRes(){
        return shortestRes;
    }

    public int getShortestSumPath(){
        return shortestSumPath;
    }
}
