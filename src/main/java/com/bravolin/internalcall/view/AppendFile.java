/*
 * Appends timestamped text lines to a log file at the root of external storage. outDataFile is the
 * only public entry and passes the message straight to writeLogtoFile, which opens the file again
 * on each call.
 */
package com.bravolin.internalcall.view;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppendFile {

    private static String MYLOG_PATH_SDCARD_DIR = "/sdcard/";
    private static String MYLOGFILEName = "FamCallProDataLogs.txt";

    public static void outDataFile(String msg)  {
        writeLogtoFile(msg);
    }

    /**
     * Each line is the current time as yyyy-MM-dd HH:mm:ss, then four spaces, then msg. The
     * directory and file are created on first use. An IOException is printed and swallowed, so
     * callers never learn that a write failed.
     */
    private static void writeLogtoFile(String msg) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowtime = new Date();
        simpleDateFormat.format(nowtime);
        String logStr = simpleDateFormat.format(nowtime) + "    " + msg;
        try {
            String path = Environment.getExternalStorageDirectory().toString() + File.separator + "FamCallProDatas.txt";
            File file = new File(path);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(logStr);
                bufferedWriter.newLine();
            } finally {
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
