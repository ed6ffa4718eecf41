/*
 * Keeps a login token string and a UserBean in the app's private files directory by writing each
 * to its own file with Java object serialization. Despite the .xml endings, the file contents are
 * object-stream bytes, not XML. Each setter deletes and recreates its file and then writes one
 * object. Each getter opens that file, reads one object back, and returns null when the file is
 * missing or the read or cast fails. Every error is swallowed, so callers cannot tell a failed
 * save from a successful one.
 */
package com.selmerix.tiptop.constant;

import com.selmerix.modul.base.MyApplication;
import com.selmerix.tiptop.bean.UserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalStorage {
    public static void setLocalToken(String token) {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            File file = new File(MyApplication.getContext().getFilesDir().getPath(), "Token.xml");
            // Deleting and recreating the file means a new write never has bytes from an older,
            // longer token left behind it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOut = new FileOutputStream(file.getPath());
            out = new ObjectOutputStream(fileOut);
            // A null token is written as a serialized null, so a later getLocalToken returns null
            // even though the file exists.
            out.writeObject(token);
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    // Closing the object stream also closes the file stream beneath it, so the
                    // later close of fileOut has no further effect.
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    public static String getLocalToken() {
        String token = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;

        try {
            File file = new File(MyApplication.getContext().getFilesDir().getPath(), "Token.xml");
            if (!file.exists()) {
                // A missing file returns null, the same value a failed read gives, so callers
                // cannot tell "never saved" from "unreadable".
                return token;
            }

            fileIn = new FileInputStream(file.getPath());
            in = new ObjectInputStream(fileIn);
            // If the file holds something other than a String, the ClassCastException is caught
            // and the method returns null.
            token = (String) in.readObject();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException ioe) {
                ioe.getMessage();
            }
        }

        return token;
    }

    public static void deleteToken() {
        // A missing file is a no-op. After this call, getLocalToken returns null.
        File file = new File(MyApplication.getContext().getFilesDir().getPath(), "Token.xml");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void setLocalUserBean(UserBean userBean) {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            File file = new File(MyApplication.getContext().getFilesDir().getPath(), "UserBean.xml");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOut = new FileOutputStream(file.getPath());
            out = new ObjectOutputStream(fileOut);
            // UserBean must be serializable for this call to succeed. Otherwise the exception is
            // caught and the save fails without notice.
            out.writeObject(userBean);
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    public static UserBean getLocalUserBean() {
        UserBean bean = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;

        try {
            File file = new File(MyApplication.getContext().getFilesDir().getPath(), "UserBean.xml");
            if (!file.exists()) {
                return bean;
            }

            fileIn = new FileInputStream(file.getPath());
            in = new ObjectInputStream(fileIn);
            // The cast needs the stored class to match UserBean. A read that does not match lands
            // in the catch and leaves bean null.
            bean = (UserBean) in.readObject();
        } catch (Exception e) {
           e.getMessage();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException ioe) {
                ioe.getMessage();
            }
        }

        return bean;
    }
}
