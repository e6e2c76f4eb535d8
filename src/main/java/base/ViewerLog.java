package base;

import java.sql.Timestamp;

// Log lines of the viewer: standard out, errors to standard error.
public class ViewerLog {

    public static String format(String logId, String tag) {
        return new Timestamp(System.currentTimeMillis()) + " [" + logId + "][" + tag + "]";
    }

    public static void log(StringBuffer sb) {
        System.out.println(sb);
    }

    public static void error(String msg) {
        System.err.println(msg);
    }
}
