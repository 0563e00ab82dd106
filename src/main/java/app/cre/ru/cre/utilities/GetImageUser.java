package app.cre.ru.cre.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import app.cre.ru.cre.R;

import java.io.File;

/**
 * Выбор изображения: из галереи или снимок камерой в файл picFile.
 * Если после возврата picFile существует - фото сделано камерой, иначе путь берется из данных галереи.
 */
public class GetImageUser {

    public static File picFile;

    public static Intent getPickImageIntent(Context context) {
        // для каждого выбора новый файл: снимки разных слотов не перезаписывают друг друга
        File dir = new File(context.getExternalCacheDir(), "photos");
        dir.mkdirs();
        picFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, context.getString(R.string.edit_load_photo));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        return chooser;
    }
}
