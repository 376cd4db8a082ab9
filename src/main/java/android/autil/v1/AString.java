package android.autil.v1;

import android.text.Html;
import android.webkit.WebView;

/**
 * String 관련 클래스
 */
public class AString {

	public static final String ENG = "abcdefghijklmnopqrstuvwxyz";

	public static final String NUM = "0123456789";
	
	public static final String WEB_INIT = "<style>*{margin:0; padding:0;}</style>";
	public static final String WEB_MIME_TYPE = "text/html";
	public static final String CONN_ENCODING = "utf-8";
	
	/**
	 * @description : String 을 Int 형으로 변경해주는 클래스
	 * 
	 * @param var
	 *            string문자열
	 * @return String -> Int 형으로 변환된 값 변환 실패시 0이 리턴
	 * 
	 */
	public static int parseInt(String var) {

		int tmp = 0;

		if (var == null) {
			return tmp;
		}

		if (var.equals("")) {
			return tmp;
		}

		try {

			tmp = Integer.parseInt(var);
		} catch (Exception e) {

		}
		return tmp;
	}
	
	/**
	 * @description : String 을 Double 형으로 변경해주는 클래스
	 * 
	 * @param var
	 *            string문자열
	 * @return String -> Double 형으로 변환된 값 변환 실패시 0.0이 리턴
	 * 
	 */
	public static double parseDouble(String var) {

		double tmp = 0;

		if (var == null) {
			return tmp;
		}

		if (var.equals("")) {
			return tmp;
		}

		try {

			tmp = Double.parseDouble(var);
		} catch (Exception e) {

		}
		return tmp;
	}
	
	public static float parseFloat(String var) {

        float tmp = 0;

        if (var == null) {
            return tmp;
        }

        if (var.equals("")) {
            return tmp;
        }

        try {

            tmp = Float.parseFloat(var);
        } catch (Exception e) {

        }
        return tmp;
    }
	
	public static boolean equal(Object str1, Object str2) {
		
		// Null is not an instance of String, so any null argument returns false here and the null
		// checks below never decide.
		if (!(str1 instanceof String)) return false;
		if (!(str2 instanceof String)) return false;
		
		if (str1 == null && str2 == null) {
			
			return true;
		}
		else if (str1 == null || str2 == null) {
			
			return false;
		}
		
		// Two blank strings count as equal even when their whitespace differs.
		if (((String)str1).trim().equals("") && ((String)str2).trim().equals("")) {
			
			return true;
		}
		
		return ((String)str1).equals((String)str2);
	}
	
	/**
	 * Null, empty and whitespace-only values are all treated as the same empty value.
	 */
	public static boolean equal(String str1, String str2) {
		
		boolean empty1 = isEmpty(str1);
		boolean empty2 = isEmpty(str2);
		
		if (empty1 && empty2) {
			
			return true;
		}
		else if (empty1 || empty2) {
			
			return false;
		}
		
		return str1.equals(str2);
	}
	
	public static boolean isEmpty(String checkStr) {

		// Whitespace-only strings count as empty.
		return checkStr == null || checkStr.trim().length() == 0;
	}
	
	/**
	 * @description : FilePath로부터 FileName 구하는 클래스
	 * 
	 * @param FilePath
	 *            파일의 전체경로.
	 * @return String -> FileName이 리턴
	 * 
	 */
	public static String getFileNameFromPath(String FilePath) {
		
		String ret = FilePath;
		
		int x = FilePath.lastIndexOf("/");
		
		// The result drops the leading "/", so "/a/b.txt" gives "b.txt".
		if (x != -1) ret = FilePath.substring(x + 1);
		
		return ret;
	}
	
	/**
	 * @description : 문자열의 HTML 태그를 인식하는 클래스.
	 * 
	 * @param parseString
	 *            사용자가 입력한 문자열.
	 * @return String -> _text HTML 태그가 적용된 문자열 리턴.
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static String valueOf(String parseString) {

		String _text;
		if (parseString == null) {
			return "";
		} else {
			_text = Html.fromHtml(parseString).toString();
			
			return _text;
		}
	}
	
	/**
	 * 숫자만 있는지 체크하는 메소드
	 * @param pStr
	 * 검사하려는 스트링
	 * @return
	 * true -> 숫자만 있음 / false -> 숫자만 있지 않음
	 */
	public static boolean isNum( String pStr )
	{
		// Leading or trailing whitespace rejects the input; only ASCII 0-9 pass.
		if ( isEmpty( pStr ) || pStr.length() != pStr.trim().length() ) return false;
		
		boolean ret = true; // 검사 결과
		
		String temp; // 검사할 한 글자
		
		for( int i = 0; i < pStr.length(); i++ )
		{
			temp = pStr.substring( i, i + 1 );
			
			ALog.p("isNum - temp : " + temp );
			// Each character is logged through ALog.p, so long inputs produce one log line per
			// character.
			if ( !NUM.contains( temp ) )
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	public static enum FLAG_ENG_CASE { NONE, LOWER, UPPER };
	
	/**
	 * 알파벳인지 체크하는 메소드
	 * @param pStr
	 * 검사하려는 스트링
	 * @param pFlag
	 * 대소문자 구분 여부
	 * @return
	 * true -> 알파벳만 있음 / false -> 알파벳만 있지 않음
	 */
	public static boolean isEng( String pStr, FLAG_ENG_CASE pFlag )
	{
		if ( isEmpty( pStr ) || pStr.length() != pStr.trim().length() ) return false;
		
		boolean ret = true; // 검사 결과
		
		String temp; // 검사할 한 글자
		
		String chk = ENG;
		
		switch ( pFlag )
		{
		// NONE lowercases the input so either case passes; LOWER and UPPER require that case only.
		case NONE : { pStr = pStr.toLowerCase(); break; }
		case LOWER : { chk = ENG.toLowerCase(); break; }
		case UPPER : { chk = ENG.toUpperCase(); break; }
		}
		
		for( int i = 0; i < pStr.length(); i++ )
		{
			temp = pStr.substring( i, i + 1 );
			
			ALog.p("isEng - temp : " + temp );
			if ( !chk.contains( temp ) )
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 숫자와 알파벳만 있는지 체크하는 메소드
	 * @param pStr
	 * 검사하려는 스트링
	 * @param pFlag
	 * 대소문자 구분 여부
	 * @return
	 * true -> 알파벳과 숫자만 있음 / false -> 알파벳과 숫자만 있지 않음
	 */
	public static boolean isEngAndNum( String pStr, FLAG_ENG_CASE pFlag )
	{
		if ( isEmpty( pStr ) || pStr.length() != pStr.trim().length() ) return false;
		
		boolean ret = true; // 검사 결과
		
		String temp; // 검사할 한 글자
		
		String engChk = ENG;
		switch ( pFlag )
		{
		case NONE : { pStr = pStr.toLowerCase(); break; }
		case LOWER : { engChk = ENG.toLowerCase(); break; }
		case UPPER : { engChk = ENG.toUpperCase(); break; }
		}
		
		for( int i = 0; i < pStr.length(); i++ )
		{
			temp = pStr.substring( i, i + 1 );
			
			ALog.p("isEng - temp : " + temp );
			if ( !engChk.contains( temp ) && !NUM.contains( temp ) )
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	public static String convertSpecialChar(String str)
	{
		// Newline input is wrapped in html and body tags and turned into br tags before escaping,
		// so those tags end up escaped too.
		if (str.contains("\n"))
		{
			if (!str.contains("<html>")) str = "<html><body>" + str + "</body></html>";
			str = str.replace("\n", "<br>");
		}
		
		// Ampersand is replaced first so the entities added below are not escaped twice.
		String convertString = str.replace("&", "&amp;");
		convertString = convertString.replace("<", "&lt;");
		convertString = convertString.replace(">", "&gt;");
		convertString = convertString.replace("'", "&apos;");
		convertString = convertString.replace("\"", "&quot;");

		return convertString;
	}
	
	public static void loadWebView(WebView pWebView, String pHtml) {

		ALog.p("popopo", WEB_INIT + pHtml);
		// A null base URL loads the HTML with no origin; WEB_INIT removes default margin and
		// padding.
		pWebView.loadDataWithBaseURL(null, WEB_INIT + (pHtml), WEB_MIME_TYPE, CONN_ENCODING, null);
	}
	
	public static boolean isLastWith(String pStr, String pKey) {
		
		if (AString.isEmpty(pKey))
			return false;
		
		int nLastIndex = pStr.lastIndexOf(pKey);
		
		if (nLastIndex >= 0) {
			
			// True only when the last occurrence of pKey ends exactly at the end of pStr; a null
			// pStr throws.
			if (pStr.length() - nLastIndex == pKey.length())
				return true;
			else
				return false;
		}
			return false;
	}
}
