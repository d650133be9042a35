package com.evlania.barcodescanner;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs one shell command in a root shell (the scanner's /sys switches are writable by root only).
 */
public class CommunicateShell {

    public static void postShellComm(String cmd) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("su");
        DataOutputStream os = new DataOutputStream(process.getOutputStream());
        os.writeBytes(cmd + "\nexit\n");
        os.flush();
        os.close();
        process.waitFor();
    }
}
