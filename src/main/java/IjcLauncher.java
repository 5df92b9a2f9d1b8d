import java.io.File;
import java.io.IOException;

public class IjcLauncher {

    /**
     * This is the serious hack to obtain the codebase directory
     * of the class. "file:" prefix, ending excamation mark if stored
     * inside jar and the end slash are stripped. Note that it's not
     * trivial to convert codebase to File object because directory name
     * may contain url characters like '%20' for spaces.
     */
    public static String getCodeBaseDir() {
        String classfile = "/IjcLauncher.class";
        java.net.URL url = IjcLauncher.class.getResource(classfile);
        if (url == null) {
            return null;
        }
        String path = url.getPath();

        // remove the leading "file:" string
        // if the libraries are jar files
        // getResource returns string of format
        // "file:/192.168.1.1/foo.jar!/pack/age/name/File"
        int index = path.lastIndexOf(classfile);
        String codebase = path.substring(0, index);

        if (codebase.startsWith("file:")) {
            codebase = codebase.substring("file:".length());
        }
        if (codebase.endsWith("!")) {
            codebase = codebase.substring(0, codebase.length()-1);
            // The path now ends with the jar file name, so cutting after the last slash keeps its
            // directory with the slash: "/opt/app/lib.jar!" becomes "/opt/app/".
            index = codebase.lastIndexOf("/");
            codebase = codebase.substring(0, index+1);
        }
        
        String decoded = java.net.URLDecoder.decode(codebase);

        File f = new File(decoded);
        try {
            // The canonical form drops that trailing slash, so callers can append a separator.
            return f.getCanonicalPath();
        } catch (IOException ioe) {
            System.err.println("Incorrect code base syntax:" + decoded);
            return null;
        }
    }


    public static void main(String [] args) {

        File workdir = null;
        String cmd = "sh instantjchem";
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows")) {
            cmd = "cmd.exe /c start instantjchem.exe";
        }

        // An existing path given as the first argument takes precedence over the bin directory
        // beside the codebase.
        if (args.length > 0) {
            File f = new File(args[0]);
            if (f.exists()) {
                workdir = f;
            }
        }
        if (workdir == null) {
            String codebase = getCodeBaseDir();
            if (codebase != null) {
                workdir = new File(codebase + File.separator + "bin");
            }
        }
        // Without a working directory nothing is launched.
        if (workdir == null) {
            return;
        }
        Runtime rt = Runtime.getRuntime();
        try {
            rt.exec(cmd, null, workdir);
        } catch (IOException ioe) {
            System.err.println("[" + workdir + "]: " + cmd + " : command failed");
            System.err.println(ioe.getMessage());
        }
        // The launcher exits without waiting for the started process, even after a failed start.
        System.exit(0);
    }

}
