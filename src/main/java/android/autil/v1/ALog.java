/*
 * Logging front end for Logcat and an optional daily text file. The p and e overloads funnel into
 * their two-argument forms, which call android.util.Log only while isP or isE is on. File output
 * stays off until enableFile sets a package name. After that, pf and ef call write, which resolves
 * the folder once, creates it and the day's file, and appends the text; ef writes a logcat error
 * dump.
 */
package android.autil.v1;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 로그출력 클래스
 */
public class ALog {

	/** 기본 출력 Tag */
	public static String TAG = "adjlog";

	/** 기본 에러 출력 Tag */
	public static String ETAG = "adjerror";
	
	/** 출력 여부 */
	private static boolean isP = true;
	
	/** 에러 출력 여부*/
	private static boolean isE = true;
	
	/**
	 * An empty value turns file logging off, and the value also names the folder under external
	 * storage.
	 */
	private static String packageName = "";

	/** 로그파일 저장경로 */
	private static String logDirPath = "";
	
	/** print 유무 설정  */
	public static void setIsPrint(boolean isPrint) {
		ALog.isP = isPrint;
	}
	
	/** error print 유무 설정  */
	public static void setIsError(boolean isError) {
		ALog.isE = isError;
	}
	
	// LOG [출력] ------------------------------------------------------------------------------------------------------------------------------------------------------------
	public static void p(Context pContext, String log) {
		
		p(pContext, TAG, log);
	}
	
	public static void p(Context pContext, String TAG, String log) {

		// The tag parameter hides the TAG field, so the caller's tag is used. The Context's simple
		// class name is added in brackets.
		p(TAG, "[ " + pContext.getClass().getSimpleName() + " ] " + log);
	}

	public static void p(String log) {
		
		p(TAG, log);
	}

	public static void p(String TAG, String log) {
		
		if (isP) Log.d(TAG, log);
	}
	
	public static void e(Context pContext, String log) {
		
		e(pContext, ETAG, log);
	}
	
	public static void e(Context pContext, String ErTAG, String log) {

		e(ErTAG, "[ " + pContext.getClass().getSimpleName() + " ] " + log);
	}
	
	public static void e(String log) {
		
		e(ETAG, log);
	}
	
	public static void e(String ErTAG, String log) {
		
		if (isE) Log.e(ErTAG, log);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public static void enableFile(String packageName) {
		
		ALog.packageName = packageName;
	}

	public static void pf(String status) {

		// Nothing reaches the file until enableFile has set a non-empty package name.
		if (AString.isEmpty(packageName)) return;

		write(ADateTime.getStrDate("[yyyy-MM-dd HH:mm:ss] ") + status + "\n");
	}

	public static void ef() {

		if (AString.isEmpty(packageName)) return;

		write(getErrorLog() + "\n");
	}
	
	public static void write(String writeStr) {

		if (AString.isEmpty(writeStr)) return;

		setFilePath();

		if (!createDir()) return;

		String fileName = createFile();

		if (AString.isEmpty(fileName)) return;

		write(fileName, writeStr);
	}
	
	private static void setFilePath() {
		
		// The path is worked out on the first write only, so a later enableFile with another name
		// does not move it.
		if (!AString.isEmpty(logDirPath)) return;

		logDirPath = File.separator + "log";

		// 외부 저장소가 마운트되어 있다면
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// With external storage mounted, the folder is the external root plus packageName plus
			// "log". Otherwise the bare "/log" path stays.
			logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + packageName + logDirPath;
		}
	}
	
	public static boolean createDir() {

		File saveDir = new File(logDirPath);

		if (!saveDir.exists()) { // 해당 경로에 디렉토리 만들기

			return saveDir.mkdirs();
		}
		
		return true;
	}

	public static String createFile() {

		// There is one file per calendar day, named by its yyyyMMdd date. An existing file is
		// reused, and null is returned when creation fails.
		String fileName = ADateTime.getStrDate("yyyyMMdd") + ".txt";

		File f = new File(logDirPath + File.separator + fileName);

		if (!f.exists()) { // 기존에 같은 이름의 파일이 없을 경우 생성

			try {

				if (!f.createNewFile()) {

					fileName = null;
				}
			} catch (IOException e) {
				fileName = null;
				e.printStackTrace();
			}
		}

		return fileName;
	}
	
	public static void write(String fileName, String writeStr) {
		
		File file = new File(logDirPath + File.separator + fileName);

		FileOutputStream fos = null;

		try {

			// The file is opened in append mode, so each call adds to the day's file. The text is
			// encoded with the platform default charset.
			fos = new FileOutputStream(file, true);

			fos.write(writeStr.getBytes());
			fos.flush();

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			
			if (fos != null) {
				
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static String getErrorLog() {

		Runtime runtime = Runtime.getRuntime();

		Process process = null;

		// -d dumps the current buffer and exits instead of following it. The filter keeps
		// System.err output and error-level entries from every tag.
		String[] cmdline = { "logcat", "-d", "-v", "time", "System.err", "*:E" };

		try {

			process = runtime.exec(cmdline);

		} catch (Exception e) {

			e.printStackTrace();
		}

		String line = null;

		StringBuffer result = new StringBuffer();

		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

		try {

			while ((line = br.readLine()) != null) {

				// Lines are joined without separators, so the dump ends up as one long line.
				result.append(line);
			}

		} catch (Exception e) {

		} finally {

			try {

				br.close();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return result.toString();

	}

	public static void removeAllFile() {

		File folder = new File(logDirPath);
		// listFiles returns null when the folder is missing or unreadable; there is then
		// nothing to remove.
		File[] fileList = folder.listFiles();

		if (fileList == null) return;

		for (File deleteFile : fileList) {

			if (deleteFile.exists()) {

				deleteFile.delete();
			}
		}

	}
}
