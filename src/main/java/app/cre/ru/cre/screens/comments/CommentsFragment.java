/*
 * Shows the comment thread for one news item and lets the user add, reply to, edit and delete
 * comments, with pages of comments loaded through the base list fragment. The item id, title, text
 * and two Transfers values reach onCreate through the arguments bundle built by newInstance.
 * Sending or deleting disables the input, shows a progress dialog and starts a request with this
 * fragment as listener. Results come back through queryJustResult or queryJustResultObj into
 * endRequest, which restores the input, patches listData in place and refreshes the adapter. The
 * fields answer_id, edit_id and edit_position carry the pending reply or edit from the click
 * handlers to endRequest, and clearAnswer and clearEdit reset them.
 */
package app.cre.ru.cre.screens.comments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterComments;
import app.cre.ru.cre.internet.comments.AddEditComment;
import app.cre.ru.cre.internet.comments.GetListComments;
import app.cre.ru.cre.internet.just.RequestJust;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemComment;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

/*
* экран показа комметариев по одной новости
* */
public class CommentsFragment extends BaseListFragment implements
        AdapterComments.OnItemClickListener, RequestListnerJust, RequestListenerJustObject {

    public static final String ARG_ID = "id";
    public static final String ARG_TITLE = "title";
    public static final String ARG_TEXT = "text";

    private String sId;
    private String sTitle;
    private String sText;
    private Transfers mNewsType;
    private Transfers mFromType;
    /**
     * Index the list scrolls to after a successful add or edit; the value 0 means no scroll, and 0
     * is also the header row.
     */
    int scrollToPosition = 0;

    private RecyclerView recyclerView;

    // для ответов на комметарии
    private long answer_id = 0;

    // для редактирования комметариев
    private long edit_id = 0;
    /**
     * Index in listData of the comment being edited or deleted; endRequest replaces or removes the
     * item at this index.
     */
    private int edit_position = 0;

    // для отправки ответа
    private AddEditComment addEditComment;
    /**
     * Kept in a field so the cancel button in showProgress and onDestroyView can detach a running
     * delete request from this fragment.
     */
    private RequestJust justRequest;


    private ImageButton btnSend;
    private EditText edMess;
    private LinearLayout layAnswer;
    private TextView txAnswer;
    private ProgressDialog pdSend;
    public AdapterComments adapter;

    /**
     * The id is stored as a long and both Transfers values as strings from getStringValue, so
     * onCreate can rebuild them with Transfers.getEnum.
     */
    public static CommentsFragment newInstance(long id, String title, String text, Transfers fromType, Transfers newsType) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putString(Transfers.TRANF_TYPE_ELEMENT, newsType.getStringValue());
        args.putString(Transfers.TRANF_TYPE_FROM, fromType.getStringValue());
        fragment.setArguments(args);
        return fragment;
    }

    public CommentsFragment() {

        answer_id = 0;
        edit_id = 0;
        edit_position = 0;


        // Without an arguments bundle, onCreate reads nothing, so both types keep these defaults.
        mNewsType = Transfers.Default;
        mFromType = Transfers.Default;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity; any other activity makes this cast throw a
        // ClassCastException.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The id is kept as a string because it is concatenated into every request body;
            // onClickPaper parses it back to a long.
            sId = "" + getArguments().getLong(ARG_ID);
            sTitle = getArguments().getString(ARG_TITLE);
            sText = getArguments().getString(ARG_TEXT);
            mNewsType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            mFromType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_FROM));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));


        edMess = (EditText) v.findViewById(R.id.ed_message);
        btnSend = (ImageButton) v.findViewById(R.id.btn_send);
        layAnswer = (LinearLayout) v.findViewById(R.id.lay_answer);
        txAnswer = (TextView) v.findViewById(R.id.tx_answer);
        ImageButton btnAnswerClose = (ImageButton) v.findViewById(R.id.answer_close_btn);

        btnAnswerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnswer();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Registers the error text, progress bar and content container with the base list
        // fragment; showError and createNewAdapter rely on tvError and contentView being set here.
        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.lay_content);

        startDownload(true);

        return v;
    }

    @Override
    public void createTask(int page) {
        // GetListComments gets this fragment as its listener, together with the page number and
        // the item id string.
        task = new GetListComments(this, page, sId);
        task.execute();
    }

    @Override
    public void showError(String text) {
        super.showError(text);
        // Content is made visible again after the base error handling, so the header row and the
        // message field stay usable, for example to post the first comment on an empty thread.
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void createNewAdapter() {
        // Hides any earlier error; it is shown again below if only the header arrived.
        tvError.setVisibility(View.GONE);
        // первый элемент списка - заголовок с темой новости
        ((ItemComment)listData.get(0)).titleNews = sTitle;
        ((ItemComment)listData.get(0)).textNews = sText;

        adapter = new AdapterComments(act, listData, mFromType);
        // This fragment handles answer, edit and delete clicks and also serves as the next-page
        // listener.
        adapter.setOnItemClickListener(this);
        adapter.setOnDownNextPageListener(this);
        recyclerView.setAdapter(adapter);

        // A single item whose id is 0 is the header alone, meaning the server returned no
        // comments. For example, a list of size 1 with header id 0 shows the empty-list error.
        if (listData.size() == 1 && ((ItemComment)listData.get(0)).id == 0) {
            // показали тему - но ничего не загрузили
            showError(act.getString(R.string.error_list_empty));
        }
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {
        // Each new page is appended after the existing items, with no check for items already
        // present.
        for (int i = 0; i < arrayList.size(); i++) {
            listData.add(arrayList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows when the screen returns. The adapter is null until the first page has
        // built it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        SpannableString s = new SpannableString(getResources().getString(R.string.nav_comments));
        // The typeface span covers the whole title string, from 0 to its length.
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
    }


    // отправить комментарии
    private void sendMessage() {
        // если не авторизован - не отправлять
        if (Users.showAlertAuth(act, null)) {
            String text = edMess.getText().toString();

            // Trimming comes first, then each run of CR/LF characters collapses into a single
            // newline. For example, "a\r\n\r\nb" becomes "a\nb", so blank lines between paragraphs
            // are dropped.
            text = text.trim();
            text = text.replaceAll("[\r\n]+", "\n");

            // Text made only of whitespace is empty after trimming; it is rejected with a toast
            // and the input state is left untouched.
            if (text.isEmpty()) {
                Toast.makeText(ApplicationContext.getAppContext(), getString(R.string.text_error_comment), Toast.LENGTH_LONG).show();
            } else {
                // Encoding is needed because the text is pasted into a form-style body, where an
                // unencoded '&' or '=' would split it into extra fields.
                text = Uri.encode(text);

                hideKeyBoard();
                // Input stays disabled until endRequest re-enables it, so a second send cannot
                // start while one is in flight.
                btnSend.setEnabled(false);
                edMess.setEnabled(false);
                showProgress(getActivity().getResources().getString(R.string.send_comments_alert));

                // An edit_id of 0 means a new comment. Then answer_id decides the parent:
                // id_parent=0 makes a top-level comment, and any other value makes a reply.
                if (edit_id == 0) {
                    // The type tag, including its trailing space, must match the string endRequest
                    // compares against exactly.
                    addEditComment = new AddEditComment(this, "POST", "https://app.cre.ru/api10/AddComment", "ADD_COMMENTS ",
                            "id_item="+sId+"&text="+text+"&id_parent="+answer_id);
                    addEditComment.execute();

                } else {
                    addEditComment = new AddEditComment(this, "POST", "https://app.cre.ru/api10/UpdateComment", "EDIT_COMMENTS ",
                            "id_item="+sId+"&text="+text+"&id="+edit_id);
                    addEditComment.execute();
                }
            }
        }
    }


    // нажали ответить на комментарий
    @Override
    public void onItemClickAnswer(int position) {
        // если не авторизован - не отвечать
        if (Users.showAlertAuth(act, null)) {
            // сбрасываем на всякий случай если пытается редактировать
            clearEdit();

            ItemComment itemComment = ((ItemComment) listData.get(position));

            // ответ всегда привязываем к корневому комментарию ветки
            answer_id = (itemComment.id_parent != 0) ? itemComment.id_parent : itemComment.id;

            // The comment's title is used as the name of the person being answered.
            String name = ((ItemComment) listData.get(position)).title;

            txAnswer.setText(name);
            layAnswer.setVisibility(View.VISIBLE);
            // Prefills "Name, " and moves the cursor to the end, so the user types straight after
            // the address.
            edMess.setText(name + ", ");
            edMess.setSelection(edMess.getText().toString().length());

            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edMess, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    @Override
    public void onItemClickEdit(int position) {
        // Drops any pending reply and hides its banner. clearAnswer also empties the field before
        // the comment's text is loaded into it.
        clearAnswer();

        // A non-zero edit_id makes the next sendMessage call go to UpdateComment instead of
        // AddComment.
        edit_id = ((ItemComment) listData.get(position)).id;
        edit_position = position;

        edMess.setText(((ItemComment) listData.get(position)).text);
        edMess.setSelection(edMess.getText().toString().length());

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edMess, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onItemClickDelete(int position) {
        // Delete reuses edit_id and edit_position, so a pending edit is overwritten, and
        // endRequest removes the item at edit_position.
        edit_id = ((ItemComment) listData.get(position)).id;
        edit_position = position;


        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        btnSend.setEnabled(false);
                        edMess.setEnabled(false);

                        showProgress(getResources().getString(R.string.delete_comments_alert));

                        // The delete goes through RequestJust, so its result arrives in
                        // queryJustResult with no data object.
                        justRequest = new RequestJust(CommentsFragment.this, "POST", "https://app.cre.ru/api10/DeleteComment", "DELETE_COMMENTS ",
                                "id_item="+sId+"&id="+edit_id);
                        justRequest.execute();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        clearEdit();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // The negative button and a cancel by back or outside tap both clear the edit state, so a
        // later send is not treated as an edit of this comment.
        builder.setMessage(getString(R.string.text_comment_delete)).setNegativeButton(getString(R.string.just_canсel), dialogClickListener)
                .setPositiveButton(getString(R.string.just_yes), dialogClickListener)
                .setOnCancelListener(dialog -> clearEdit()).show();

    }


    @Override
    public void queryJustResult(int error, String message, String type) {
        // With null data, an add or edit result leaves listData unchanged, but the input and
        // pending state are still reset.
        endRequest(error, message, null, type);
    }

    @Override
    public void queryJustResultObj(int error, String message, Object data, String type) {
        endRequest(error, message, data, type);
    }


    private void endRequest(int error, String message, Object data, String type) {

        // Runs on every completion, success or failure, so the input and progress dialog are
        // restored before anything else.
        btnSend.setEnabled(true);
        edMess.setEnabled(true);

        closePregress();


        // On failure the pending reply and edit are both dropped, and clearAnswer also empties the
        // typed text.
        if (error != 0) {
            clearAnswer();
            clearEdit();
            showMessAlert(message);
        } else {

            if (type.equals("ADD_COMMENTS ")) {

                // если было показано сообщение о пустом списке - скрываем его
                if (tvError.getVisibility() == View.VISIBLE) {
                    tvError.setVisibility(View.GONE);
                }

                // добавляем новый комментарий в массив


                if (data != null) {
                    ItemComment itemAdd = ((ItemComment) data);

                    // если не ответ - то можно просто добавить первым
                    if (itemAdd.id_parent == 0) {
                        // Top-level comments go right after the header. For example, [header, A,
                        // B] becomes [header, new, A, B].
                        listData.add(1, data);
                        scrollToPosition = 1;

                    } else {

                        // если ответ - то вставляемся после последнего комментария этой ветки
                        int posParent = 0;
                        // Finds the last reply that shares the new comment's root. Replies are
                        // always bound to the root, so one thread shares one id_parent. For
                        // example, [header, R(id 5), r1(parent 5), r2(parent 5), S] gives
                        // posParent 3, and the reply is inserted at index 4.
                        for (int i = 0; i < listData.size(); i++) {
                            if (((ItemComment) listData.get(i)).id_parent == itemAdd.id_parent) {
                                posParent = i;
                            }
                        }

                        // With no earlier replies, the reply falls back to sit below the root
                        // itself. If the root is not in the list either, posParent stays 0 and the
                        // reply goes to index 1.
                        if (posParent == 0) {
                            for (int i = 0; i < listData.size(); i++) {
                                if (((ItemComment) listData.get(i)).id == itemAdd.id_parent) {
                                    posParent = i;
                                }
                            }
                        }

                        listData.add(posParent + 1, data);
                        scrollToPosition = posParent + 1;
                    }
                }


            } else if (type.equals("EDIT_COMMENTS ")) {

                if (data != null) {
                    // Replaces the edited comment at the same index, so the thread order is kept.
                    listData.remove(edit_position);
                    listData.add(edit_position, data);
                    scrollToPosition = edit_position;
                }


            } else if (type.equals("DELETE_COMMENTS ")) {
                listData.remove(edit_position);
                // A size of 1 means only the header row is left.
                if (listData.size() == 1) {
                    showError(getString(R.string.error_list_empty));
                }
            }

            clearAnswer();
            clearEdit();

            if (adapter != null) {
                adapter.notifyDataSetChanged();

                // Only add and edit set a position; 0 leaves the scroll where it is.
                if (scrollToPosition != 0) {

                    // ждем пока произойдет отрисовка списка
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads scrollToPosition when the runnable runs, not when it was
                            // posted.
                            recyclerView.scrollToPosition(scrollToPosition);
                        }
                    }, 200);
                }

            } else {
                // With no adapter yet, one is built from the current listData, header included.
                createNewAdapter();
            }


            edMess.setText("");
        }
    }


    private void showProgress(String message) {
        // A new dialog is made for each request. The field holds the latest one so closePregress
        // can dismiss it.
        pdSend = new ProgressDialog(act);
        pdSend.setTitle(getString(R.string.please_wait_text));
        pdSend.setMessage(message);
        pdSend.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.just_canсel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // отсоединяем результат идущего удаления от данного фрагмента; endRequest уже не
                // придёт, поэтому поле ввода возвращаем и удаляемый комментарий сбрасываем здесь
                if (justRequest != null && justRequest.getStatus() == AsyncTask.Status.RUNNING) {
                    justRequest.setListenerToNull();
                    btnSend.setEnabled(true);
                    edMess.setEnabled(true);
                    clearEdit();
                }
            }
        });
        pdSend.show();
    }


    private void closePregress() {
        // The field is null until the first request has shown a dialog.
        if (pdSend != null) {
            pdSend.dismiss();
        }
    }


    private void showMessAlert(String message) {

        // The listener does nothing; the button only closes the alert.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(message).setNegativeButton(getString(R.string.just_ok), dialogClickListener).show();
    }


    /**
     * Also empties the message field, so calling this after a request or on the close button
     * discards any typed text.
     */
    private void clearAnswer() {
        answer_id = 0;
        layAnswer.setVisibility(View.GONE);
        txAnswer.setText("");

        edMess.setText("");
    }

    /**
     * Zeroing edit_id makes the next sendMessage call add a comment instead of updating one.
     */
    private void clearEdit() {
        edit_id = 0;
        edit_position = 0;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
        }
        if (justRequest != null) {
            // Detaches a delete result that arrives after the views are gone, because endRequest
            // would touch btnSend, edMess and the dialog.
            justRequest.setListenerToNull();
        }
    }


    // скрыть клавиатуру
    private void hideKeyBoard() {
        // Check if no view has focus:
        View view = act.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then the keyboard is left
        // alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onClickPaper() {
        // Opens the news item itself, using the long id parsed back from sId and the news type
        // from the arguments.
        MainActivity.openScreenOneMaterial(act, null, Transfers.Default, mNewsType, Long.parseLong(sId), "", "");
    }
}
