// Stands in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition), whose recognizer is
// native Android code: the image goes to Debian's tesseract (tesseract-ocr, -eng, -pol) instead.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Recognises English and Polish text by running `tesseract <png> stdout -l eng+pol` on a
 * background thread.
 */
public final class TextRecognizer {

  TextRecognizer() {
  }

  /**
   * The task succeeds with the text tesseract printed, trimmed; it fails with the IOException
   * when the image can't be written, tesseract can't start or exits with a non-zero code.
   */
  public Task<Text> process(InputImage image) {
    TaskCompletionSource<Text> source = new TaskCompletionSource<>();
    Bitmap bitmap = image.getUprightBitmap();
    Thread worker = new Thread(() -> {
      File png = null;
      try {
        png = File.createTempFile("ocr", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
          if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            throw new IOException("could not write the image as PNG");
          }
        }
        Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng+pol")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start();
        String output;
        try (InputStream in = process.getInputStream()) {
          output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int exitCode = process.waitFor();
        if (exitCode != 0) {
          throw new IOException("tesseract exited with code " + exitCode);
        }
        source.setResult(new Text(output.trim()));
      } catch (IOException | InterruptedException | RuntimeException e) {
        source.setException(e);
      } finally {
        if (png != null) png.delete();
      }
    }, "tesseract");
    worker.setDaemon(true);
    worker.start();
    return source.getTask();
  }
}
