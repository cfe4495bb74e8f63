/*
 * Zips a directory tree into one archive on a background thread, and BackupManager uses it for
 * database backups. zipFolderAsync checks the source folder and starts a thread. That thread opens
 * the zip file and calls addToZip with the folder's parent as the base; addToZip walks the tree
 * and streams each file through copyStream. The caller gets no result: the method returns once the
 * thread starts, and I/O errors are only logged.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Класс предназначенный для создания zip файла из папки. Используется для
 * создания резервных копий базы данных.
 *
 */
public class FolderZipper {

    private void addToZip(String dbsFolder, File file, ZipOutputStream zos) throws IOException {
        if (file.isFile()) {
            // Entry names are relative to dbsFolder with the leading separator removed. The caller
            // passes the parent, so names start with the folder's own name, e.g. ExamDB_29\x.db.
            String zipFileName = file.getAbsolutePath().replace(dbsFolder, "");
            if (zipFileName.startsWith(File.separator)) {
                zipFileName = zipFileName.substring(1, zipFileName.length());
            }
            zos.putNextEntry(new ZipEntry(zipFileName));
            InputStream is = new FileInputStream(file);
            copyStream(is, zos);
            return;
        }

        // Only regular files get entries, so an empty subdirectory leaves nothing in the archive.
        // Subdirectories recurse with the same base, which keeps their path in the entry name.
        for (File fillForZip : file.listFiles()) {
            if (fillForZip.isDirectory()) {
                addToZip(dbsFolder, fillForZip, zos);
            } else {
                String zipFileName = fillForZip.getAbsolutePath().replace(dbsFolder, "");
                if (zipFileName.startsWith(File.separator)) {
                    zipFileName = zipFileName.substring(1, zipFileName.length());
                }
                zos.putNextEntry(new ZipEntry(zipFileName));
                InputStream is = new FileInputStream(fillForZip);
                copyStream(is, zos);
            }
        }
    }

    private static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1. It closes only the input and leaves
        // the zip stream open for the next entry; putNextEntry closes the current entry before
        // starting a new one.
        byte[] bs = new byte[1024];
        int i;
        while ((i = is.read(bs)) >= 0) {
            os.write(bs, 0, i);
        }
        is.close();
    }

    public final void zipFolderAsync(final String dbsFolderName,
            final String zipFolderName, final String zipName) {
        File dbsFolder = new File(dbsFolderName);
        // A missing or non-directory source returns before any thread or zip file is created.
        if (!dbsFolder.exists() || !dbsFolder.isDirectory()) {
            return;
        }
        final List<File> listDbsDir = new ArrayList<>();
		listDbsDir.add(dbsFolder);
        Thread thread = new Thread(new Runnable() {

            @Override
            public final void run() {
                try {
                    // The target folder is not created here: if it does not exist,
                    // FileOutputStream throws FileNotFoundException, which is logged.
                    ZipOutputStream zos
                            = new ZipOutputStream(
                                    new FileOutputStream(zipFolderName
                                            + File.separator + zipName));
                    for (File dirForZip : listDbsDir) {
                        addToZip(dirForZip.getAbsoluteFile().getParent(), dirForZip, zos);
                    }
                    zos.close();
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(FolderZipper.class.getName()).log(
                            Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(FolderZipper.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
            }
        });
        // Returns at once, so a caller that reads the archive right afterwards cannot assume it is
        // complete.
        thread.start();
    }
}
