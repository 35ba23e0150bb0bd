package dz.transfer.util;

import java.io.File;

public class FileUtil {

    /**
     * Splits on '/' only; a path without one is returned whole.
     */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * rename a file with {@link File#renameTo}, ignoring its result;
     * does nothing if either path is null
     */
    public static void rename(String fromPath, String toPath) {
        if ((fromPath != null) && (toPath != null)) {
            File from = new File(fromPath);
            File to = new File(toPath);
            from.renameTo(to);
        }
    }

    /**
     * generate a name by appending a pattern (1), (2), ... before the extension
     * <p/>
     * e.g. for /abc/xyz.123 the first candidate is /abc/xyz(1).123
     * <p/>
     * a candidate is returned if its .tmp file exists or if it does not exist itself,
     * based on {@link File#exists()}
     */
    public static String makeUniqueName(String path) {
        int idx = 1;
        String newName = null;

        // Loops until a free name is found; the original path itself is never returned.
        while (true) {
            // A dot at position 0 is not treated as an extension, so ".cfg" becomes ".cfg(1)".
            int dotPos = path.lastIndexOf(".");
            String ext;
            String baseName;
            if (dotPos > 0) {
                ext = path.substring(dotPos);
                baseName = path.substring(0, dotPos);
            } else {
                ext = "";
                baseName = path;
            }
            newName = baseName + "(" + idx + ")" + ext;
            idx++;

            //check is .tmp file exist
            File tmpFile = new File(newName + ".tmp");
            // An existing .tmp file ends the search, so a partial download under that name is
            // reused.
            if (tmpFile.exists())
                break;

            //check newName
            File fileObj = new File(newName);
            if (!fileObj.exists()) {
                break;
            }
        }

        return newName;
    }

    /**
     * delete the file; returns true if it was deleted or did not exist,
     * false for a null or empty path
     */
    public static boolean deleteFile(String path) {
        boolean ret = false;

        // new File never returns null, so this check only rejects null and empty paths.
        if ((path == null) || (path.equals("")) || ((new File(path)) == null))
            return ret;

        File file = new File(path);
        if (file.exists())
            ret = file.delete();
        else
            ret = true;

        return ret;
    }
}
