package com.fendalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class ZipFileUtils contains static utility functions for zip files.
 */
public class ZipFileUtils
{
  //private constructor so that no object instances may be created
  // (static access only)
  private ZipFileUtils()
  {
  }

  /**
   * Puts all files of a directory (and its subdirectories) into a zip
   * file and then deletes the directory.
   * @param dirName the name of the directory.
   * @param zipFileName the name of the zip file; a relative name is taken
   * from the parent of the directory (so that the zip file lies beside
   * the directory).
   * @throws FileNotFoundException if the directory does not exist.
   * @throws IOException if the zip file could not be written or the
   * directory could not be deleted.
   */
  public static void zipAndDeleteDir(String dirName, String zipFileName)
                                    throws FileNotFoundException, IOException
  {
    // Made absolute so that getParentFile below is not null for a bare name such as "data".
    final File dirObj = new File(dirName).getAbsoluteFile();
    if(!dirObj.isDirectory())
      throw new FileNotFoundException("Directory not found:  " + dirName);
    File zipFileObj = new File(zipFileName);
    if(!zipFileObj.isAbsolute())
      zipFileObj = new File(dirObj.getParentFile(), zipFileName);
    final ZipOutputStream zipOutObj =
                         new ZipOutputStream(new FileOutputStream(zipFileObj));
    try
    {
      addToZip(zipOutObj, dirObj, "");
    }
    finally
    {
      // Closing in finally releases the zip file even when adding fails. The exception then passes
      // on and the directory is not deleted.
      zipOutObj.close();
    }
    // Reached only after the zip was fully written and closed.
    deleteFile(dirObj);
  }

  /**
   * Adds the files of a directory to a zip stream.
   * @param zipOutObj the zip stream.
   * @param dirObj the directory.
   * @param prefixStr the path of the directory inside the zip file
   * ("" or ending with '/').
   * @throws IOException if a file could not be read or written.
   */
  private static void addToZip(ZipOutputStream zipOutObj, File dirObj,
                                       String prefixStr) throws IOException
  {
    final File[] filesArr = dirObj.listFiles();
    // listFiles returns null when the directory cannot be read. Throwing here stops a partial zip
    // from leading on to deletion.
    if(filesArr == null)
      throw new IOException("Unable to list directory:  " + dirObj);
    // One buffer per call, reused for every file of this directory.
    final byte[] buffArr = new byte[8192];
    for(int i=0; i<filesArr.length; ++i)
    {
      if(filesArr[i].isDirectory())
      {
        // Subdirectories get no entry of their own, only their files. Entry names always use '/',
        // whatever the platform separator.
        addToZip(zipOutObj, filesArr[i],
                                   prefixStr + filesArr[i].getName() + "/");
        continue;
      }
      zipOutObj.putNextEntry(new ZipEntry(prefixStr + filesArr[i].getName()));
      final InputStream inObj = new FileInputStream(filesArr[i]);
      try
      {
        int len;
        // read returns -1 at end of file. With a non-empty buffer it does not return 0.
        while((len=inObj.read(buffArr)) > 0)
          zipOutObj.write(buffArr, 0, len);
      }
      finally
      {
        inObj.close();
      }
      zipOutObj.closeEntry();
    }
  }

  /**
   * Deletes a file or a directory with all its contents.
   * @param fileObj the file or directory.
   * @throws IOException if it could not be deleted.
   */
  private static void deleteFile(File fileObj) throws IOException
  {
    final File[] filesArr;
    // Children go first because File.delete fails on a non-empty directory. If listing fails, the
    // contents stay and the delete below fails.
    if(fileObj.isDirectory() && (filesArr=fileObj.listFiles()) != null)
    {
      for(int i=0; i<filesArr.length; ++i)
        deleteFile(filesArr[i]);
    }
    // The first failure ends the walk, so later siblings remain.
    if(!fileObj.delete())
      throw new IOException("Unable to delete:  " + fileObj);
  }
}
