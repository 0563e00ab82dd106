/*
 * Declares the contract for list screens that load data page by page: starting a download, binding
 * the error, progress and content views, showing errors and receiving each finished page.
 */
package app.cre.ru.cre.screens.download_base;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;

public abstract class AbstractListFragment extends Fragment {
    public abstract void startDownload(boolean isNew);
    public abstract void initStandartView(View view, int idTvError, int idProgressBar, int idContentView);
    public abstract void showError(String error);
    public abstract void finishDownloadPage(@Nullable String errorMessage, int numPage, ArrayList items);
}
