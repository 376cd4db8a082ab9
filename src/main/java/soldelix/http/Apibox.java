/*
 * getAPI_URL maps an API number to a path and prefixes it with the server address from
 * PelrolixConfig. It then appends the caller's parameters as the query string, unencoded, so each
 * one must already be usable in a URL.
 */
package soldelix.http;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.util.CLog;

/**
 * Builds the GET address of a numbered API on the server prefix. The caller passes each query
 * parameter already written as "name=value"; they are joined with "&" in the order given. The
 * address keeps its ".jsp" path, and callers pass it through PelrolixUtil.jspConvertToDo for the
 * APIs that the server answers as ".do".
 */
public class Apibox {

    private final String TAG = "Apibox";

    /**
     * Returns null for an API number that has no path here. sw picks the variant of the call on
     * the handling side only; every variant uses the same address.
     */
    public String getAPI_URL(int api, String[] params, int sw) {
        String tPath;

        // Only 105, 106 and 109 have paths here.
        switch (api) {
            // Lists of courses, ads and other contents for the home screen
            case 105:
                tPath = "Education/findUserEducation.jsp";
                break;
            // Whether the user takes part in the selected course
            case 106:
                tPath = "Education/takePartEducation.jsp";
                break;
            // The mission list of the course once the user takes part
            case 109:
                tPath = "Education/choiceEduMissionList.jsp";
                break;
            default:
                CLog.d(TAG, "getAPI_URL no path for api " + api);
                return null;
        }

        // The prefix is read on every call, so a changed server prefix applies to the next address
        // built.
        StringBuilder tURL = new StringBuilder(PelrolixConfig.instance().getPrefixURL() + tPath);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // The first parameter opens the query with "?", so {"a=1","b=2"} gives
                // path?a=1&b=2. A null or empty array adds nothing.
                tURL.append(i == 0 ? "?" : "&");
                tURL.append(params[i]);
            }
        }

        CLog.d(TAG, "getAPI_URL api " + api + ", sw " + sw + " : " + tPath);
        return tURL.toString();
    }
}
