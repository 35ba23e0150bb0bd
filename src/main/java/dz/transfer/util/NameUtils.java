package dz.transfer.util;

/**
 * Turns a title from a peer into a plain file name.
 */
public class NameUtils {
    /**
     * Characters a file name can't hold, path separators among them, become '_', so the name
     * stays inside the folder it is put in.
     */
    public static String toFileName(String title) {
        // For example, "a/b:c?.jpg" becomes "a_b_c_.jpg". title must not be null.
        return title.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }
}
