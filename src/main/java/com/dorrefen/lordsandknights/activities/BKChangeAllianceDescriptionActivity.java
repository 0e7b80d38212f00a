/*
 * Lets the player edit their alliance's description text and send it to the server. onCreate
 * clears the parent's edit buffers, reads the alliance from the session, and wires the title bar's
 * Cancel and Done buttons. On resume the layout is built on the UI thread, with the starting text
 * taken from the "editedText" intent extra or else from the alliance. A text watcher keeps a
 * character counter up to date and copies each edit into the parent's editedText. Done sends the
 * alliance name and the new text through a NetworkTask whose extras carry the alliance id for
 * BKAllianceProfileActivity.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.AllianceDescriptionEditor;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class BKChangeAllianceDescriptionActivity extends BKTabTitleBarActivity {

    private final String LOG = BKChangeAllianceDescriptionActivity.class.getSimpleName();

    private BKGameUIActivity act;

    private BKServerAlliance playerAlliance;

    private AllianceDescriptionEditor descriptionEditor;

    private Resources res;

    private CharSequence messageText;

    private TextView descriptionLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeView();
    }

    private void initializeView() {
        act = (BKGameUIActivity)getParentActivity();
        // Both shared buffers are cleared each time this screen is created; the text watcher then
        // writes the current text into editedText on every change.
        act.editedText = "";
        act.additionaliEditedText = "";

        res = this.getResources();
        // The alliance supplies the title, the default text and the id sent with the update, so
        // the player must belong to one.
        playerAlliance = BKServerSession.player.getAlliance();

        initTitleBar();
    }

    public void initTitleBar() {
        act.initTitleBar(playerAlliance.getName(), false);
        act.showTitleBarButtons(2);
        act.changeTitleBarLeftButtonText(this.getString(R.string.Cancel));
        act.changeTitleBarRightButtonText(this.getString(R.string.Done));
        act.getTitleBarLeftTextButton().setOnClickListener(backToAllianceView);
        act.getTitleBarRightTextButton().setOnClickListener(changeDescriptionClickHandler);
        act.makeBottomBarVisible();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Thread backgroundThread = new Thread(new Runnable() {

            public void run() {
                loadView();
            }
        });
        backgroundThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbind(this.findViewById(R.id.scroller));
        act.showLoadingScreen(this);
    }

    public void loadView() {
        /*
         * This happens by making this method call the GUI Thread. This is
         * necessary because in this method we manipulate UI elements and
         * this is only allowed to be done through the UI Thread.
         */
        runOnUiThread(new Runnable() {
            public void run() {
                afterLoading();
            }
        });
    }

    public void afterLoading() {

        // The "editedText" extra wins when present; a missing bundle or a null value for that key
        // falls back to the alliance's stored description.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            messageText = bundle.getCharSequence("editedText");
            if (messageText == null) {
                messageText = playerAlliance.getDescriptionText();
            }
        } else {
            messageText = playerAlliance.getDescriptionText();
        }

        initLayout();
        // The bottom bar stays hidden while editing; touching the editor hides it again and
        // closeKeyboard shows it.
        act.makeBottomBarInvisible();
        act.destroyLoadingScreen();
    }

    private View.OnClickListener backToAllianceView = new View.OnClickListener() {
        public void onClick(View view) {
            closeKeyboard();
            act.switchBackToLastView();
        }
    };

    private View.OnClickListener changeDescriptionClickHandler = new View.OnClickListener() {
        public void onClick(View view) {
            String newDescription = getDescription();
            // At least one character is required, so empty text shows an error dialog and sends
            // nothing; whitespace-only text still passes.
            if(newDescription != null && newDescription.length() >= 1) {
                changeAllianceData(playerAlliance.getName(), newDescription);
                closeKeyboard();
            } else {
                showErrorDialog(res.getString(R.string.Content_is_not_defined));
            }
        }
    };

    public String getDescription() {
        return descriptionEditor.getEditor().getText().toString();
    }

    private TextWatcher messageOnTextChangeHandler = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String textLength = String.valueOf(s.length());
            // For example, 42 characters with a server limit of 1000 gives the label "Description
            // (42/1000)".
            descriptionLabel.setText(getResources().getString(R.string.Description) + " (" + textLength + "/" + getTextLimit() + ")");
            act.editedText = s;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void initLayout() {
        setContentView(R.layout.alliance_description);

        // The limit comes from the session's default values as a string and is parsed back to an
        // int for the filter.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(Integer.valueOf(getTextLimit()));



        descriptionLabel =(TextView) findViewById(R.id.bk_description_label);
        // The label starts at 0 and only shows the real count once onTextChanged fires.
        descriptionLabel.setText(getResources().getString(R.string.Description) + " (0/" + getTextLimit() + ")");

        SpannableString builder = new SpannableString(messageText);

        // The starting text goes in through the constructor, before the watcher and filter are
        // attached.
        descriptionEditor = new AllianceDescriptionEditor(this, builder, null);
        descriptionEditor.getEditor().setMinHeight(500);
        descriptionEditor.getEditor().setSingleLine(false);
        descriptionEditor.getEditor().setOnTouchListener(descriptionTouchHandler);

        descriptionEditor.getEditor().addTextChangedListener(messageOnTextChangeHandler);
        descriptionEditor.getEditor().setFilters(new InputFilter[] {maxLengthFilter});


        ItemList editorTextView = (ItemList) findViewById(R.id.description_editor);
        editorTextView.addItem(descriptionEditor);

    }

    private View.OnTouchListener descriptionTouchHandler = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            act.makeBottomBarInvisible();
            // Returning false leaves the touch unconsumed, so the editor still gets focus and
            // cursor placement.
            return false;
        }
    };

    public String getTextLimit() {
        return Integer.toString(BKServerSession.defaultValues.getAllianceDescriptionTextLength());
    }

    public void changeAllianceData(final String name, final String description) {

        // These extras go to the NetworkTask together with BKAllianceProfileActivity: the alliance
        // id and the back-button image for that screen.
        final Bundle extras = new Bundle();

        extras.putInt("id", playerAlliance.getId());

        extras.putInt("backid", R.drawable.baralliance);

        // The loading screen is shown before the request starts and the progress dialog is handed
        // to the task.
        act.showLoadingScreen(this);
        act.setLoadFromServerText();

        new NetworkTask(extras, BKAllianceProfileActivity.class, true, act.getProgressDialog(), LOG) {
            private int success;

            @Override
            protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
                    SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
                success = ConnectionManager.changeAllianceData(name, description);
                // A result of -1 is turned into a JSONException carrying JsonProcessor's last
                // error message, so a failure from the server takes the task's normal exception
                // path.
                if (success == -1) {
                    throw new JSONException(JsonProcessor.getLastErrorMessage());
                }
            }

        }.execute();
    }

    private void closeKeyboard() {

        // Hides the soft keyboard for the editor and brings back the bottom bar that editing hid.
        closeKeyboardForItem(descriptionEditor.getEditor());
        act.makeBottomBarVisible();
    }

}
