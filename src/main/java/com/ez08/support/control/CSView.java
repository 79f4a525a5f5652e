/*
 * A chat screen for one peer, identified by cid, that must be set through onNewIntent before the
 * view is attached; otherwise attach only logs and returns. On attach it queries that peer's rows
 * from the local "cs_table", binds them to the message list through MessageAdapter, wires the
 * toolbar, voice and command buttons, and asks RequestDispatcher for robot buttons and peer
 * detail, with replies posted to a handler. handle() filters incoming message and notify intents
 * by sender or target and forwards the matches to the same handler as numbered messages. Text,
 * voice and image sends are saved locally before being dispatched, and each send requeries the
 * list. A horizontal drag slides the content panel aside to show a side menu, and static fields
 * carry the scroll position from one detach to the next attach.
 */
package com.ez08.support.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.BasePage;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.cs.IntentHandler;
import com.ez08.support.data.EzResources;
import com.ez08.support.audio.VoiceRecorder;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.io.File;

public class CSView extends RelativeLayout implements IntentHandler, ActivityEventListener {

    /**
     * Each constructor keeps the context, which showImageSourceDialog later wraps in a light theme
     * for its dialog.
     */
    public CSView(Context context) {
        super(context);
        this.context = context;
    }

    public CSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * These are static, so they are shared by every instance. onDetachedFromWindow writes them and
     * onAttachedToWindow reads them to restore the scroll position of the same conversation.
     */
    private static int lastCount, lastFirstPosition, lastVisiblePosition, lastChildTop;
    private static String lastCid;

    protected boolean attached = false;

    /**
     * Each listener receives this view. The command listener reads the tag that addButtons sets,
     * the touch listener drives the voice button, and the click listener serves the toolbar
     * buttons.
     */
    private View.OnClickListener clickListener = new ChatCommandClickListener(this);
    private OnTouchListener touchListener = new VoiceTouchListener(this);
    private OnClickListener buttonClickListener = new ChatClickListener(this);

    String name;
    String cid;

    Context context;

    VoiceRecorder recorder;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are used. "GetImage" is cleared first so that a result without a
        // bitmap leaves no stale image behind.
        if (resultCode == Activity.RESULT_OK) {
            EzApp.settings.remove("GetImage");
            switch (requestCode) {
                // Request code 0 comes from pickImage and 1 from startCamera. Both read the bitmap
                // from the "data" extra, store its bytes under "GetImage" and send them as an
                // image (type 2).
                case 0:
                    mBitmap = (Bitmap) intent.getParcelableExtra("data");
                    if (mBitmap != null) {
                        new Variant();
                        byte[] file = SettingUserInfoEdit.bitmapToBytes(mBitmap);

                        EzApp.settings.putValue("GetImage", new Variant(file));
                        sendMedia("", file, 2);
                    }
                    break;
                case 1: {
                    mBitmap = (Bitmap) intent.getParcelableExtra("data");
                    if (mBitmap != null) {
                        new Variant();
                        byte[] file = SettingUserInfoEdit.bitmapToBytes(mBitmap);
                        EzApp.settings.putValue("GetImage", new Variant(file));
                        sendMedia("", file, 2);
                    }
                }
            }
        }
    }

    /**
     * Dispatcher replies and the intents forwarded by handle() reach this handler as messages
     * numbered 8001 to 8006.
     */
    private Handler handler = new CSViewHandler(this);

    @Override
    public final void onNewIntent(Intent intent) {
        cid = intent.getStringExtra("cid");
        name = intent.getStringExtra("name");
    }

    @Override
    public final boolean handle(Intent intent) {
        boolean handled = false;
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("ez08.cs.message".equalsIgnoreCase(intent.getAction())) {
                if (from != null) {
                    if (cid.equalsIgnoreCase(from) || from.endsWith("." + cid) || from.endsWith("." + UserSession.getCid())
                            || from.equalsIgnoreCase(UserSession.getCid())) {
                        handled = true;
                        handler.obtainMessage(8002, intent).sendToTarget();
                    }
                }
            } else if ("ez08.cs.notify".equalsIgnoreCase(intent.getAction())) {
                int nid = intent.getIntExtra("notifyid", -1);
                String target = intent.getStringExtra("target");
                switch (nid) {
                    case 3: {
                        if (target != null) {
                            if (target.equalsIgnoreCase(cid)) {
                                handler.obtainMessage(8006, intent).sendToTarget();
                                handled = true;
                            }
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A null intent is not counted as handled, but it still posts message 8001.
            handler.obtainMessage(8001).sendToTarget();
        }
        return handled;
    }

    Bundle info;
    ListView listView;

    @Override
    protected void onAttachedToWindow() {
        // The layout editor preview skips all wiring.
        if (isInEditMode())
            return;

        attached = true;

        Log.i("CSView", " 启动交流界面，cid= " + cid + " name =" + name);

        // When cid is null nothing is queried, listed or wired.
        if (cid == null) {
            Log.e("CSView", "用户cid为null");
            return;
        }

        info = CsMessageHelper.getFriendBundle(cid);
        if (info != null && info.getBoolean("iscs")) {
            Cursor cro = EzApp.database.query("cro_table", null, "cid LIKE ?", new String[]{cid}, null, null, null);
            // With no stored row the time stays 0, so the elapsed-time test below passes and the
            // buttons are always requested.
            long time = 0;
            if (cro.moveToFirst()) {
                time = cro.getLong(cro.getColumnIndex("requestTime"));
                buttons = cro.getBlob(cro.getColumnIndex("buttons"));
            }
            cro.close();
            // robot buttons are requested again at most once a minute
            if ((System.currentTimeMillis() - time) > 60000L) {
                Intent req = new Intent("ez08.cs.cidsrobot.buttons.q");
                req.putExtra("targcid", cid);
                RequestDispatcher.send(req, handler, 8005, 0, false, false);
            }
        }
        // Shows the button blob cached from cro_table right away, or only the global listeners if
        // there is none.
        refreshButtons(null);

        // The placeholder name counts as no name, so the title falls back to the cid and the
        // detail request below is sent.
        if ("未知".equalsIgnoreCase(name)) {
            name = null;
        }
        // A peer with no friend record is added as a friend.
        if (info == null) {
            CsMessageHelper.addFriend(name, cid, null, null, null);
        }
        EzApp.cancelNotifications();
        CsMessageHelper.setAllRead(cid);

        // Registering as a listener is what lets handle() receive incoming intents.
        // onDetachedFromWindow removes it again.
        CsMessageHelper.addMessageListener(this);

        // Must run before the adapter is created, since it sets name and imageId from the friend
        // bundle and both are passed to MessageAdapter.
        loadUserInfo();

        // A re-attach closes the cursor left from the previous query.
        if (cursor != null)
            cursor.close();

        cursor = queryMessages();

        adapter = new MessageAdapter(EzApp.appContext, cursor, name, cid, imageId);

        listView = (ListView) findViewById(ViewIds.message_list);
        listView.setAdapter(adapter);
        // The old position is restored only for the same cid and row count, when the first visible
        // row was not 0 and the last row was not visible. For example, with 50 rows and rows 10 to
        // 20 visible it returns to row 10; if row 49 was visible the list keeps its default
        // position.
        if (lastCid != null && lastCid.equalsIgnoreCase(cid) && lastCount == cursor.getCount() && lastFirstPosition != 0
                && lastVisiblePosition != (cursor.getCount() - 1)) {
            listView.setSelection(lastFirstPosition);
        }
        // Resize mode shrinks the window so the input bar stays above the soft keyboard.
        EzApp.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Tools.setOnClick(this, ViewIds.back_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.send_text_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.voice_mode_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.text_mode_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.emotion_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.more_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.camera_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.user_image, buttonClickListener);
        Tools.setOnClick(this, ViewIds.album_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.detail_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.clear_button, buttonClickListener);
        Tools.setOnClick(this, ViewIds.smsRemindButton, buttonClickListener);

        voiceButton = (Button) findViewById(ViewIds.voice_button);
        voiceButton.setOnTouchListener(touchListener);
        voiceButton.setText("按住说话");

        emotionGrid = (Emotion_GridView) findViewById(ViewIds.emotion_grid);
        inputText = (TextView) findViewById(ViewIds.input_text);
        panelView = findViewById(ViewIds.content_panel);
        overlayView = findViewById(ViewIds.overlay);

        PageHost pageHost = BasePage.findPageHost(this);

        // Peer detail is requested when there is no friend record, no name, or the "detail" flag
        // is false, and the reply comes back as 8003.
        if (info == null || name == null || !info.getBoolean("detail")) {
            Intent req = new Intent("ez08.cs.pubdetail.get");
            req.putExtra("targcid", cid);
            RequestDispatcher.send(req, handler, 8003, 0, false, false);
        }

        if (name == null) {
            if (pageHost != null) {
                pageHost.setTitle("用户:" + cid);
            }
        } else {
            if (pageHost != null) {
                pageHost.setTitle(name);
            }
        }

        emotionGrid.setTextView(inputText);

        super.onAttachedToWindow();
        // Posted after the super call, so 8004 is handled on a later loop pass, once attachment
        // has finished.
        handler.obtainMessage(8004).sendToTarget();

        Tools.setVisibility(this, ViewIds.hint_bar, View.GONE);
    }

    private byte[] buttons;

    @Override
    protected void onDetachedFromWindow() {
        // Detaching the handler keeps replies from reaching this view after it leaves the window.
        RequestDispatcher.detachHandler(handler);
        if (cursor != null) {
            // The count is taken before the cursor is closed, because the count cannot be read
            // afterwards.
            lastCount = cursor.getCount();
            cursor.close();
        }
        CsMessageHelper.removeMessageListener(this);
        if (listView == null)
            listView = (ListView) findViewById(ViewIds.message_list);
        lastVisiblePosition = listView.getLastVisiblePosition();
        lastFirstPosition = listView.getFirstVisiblePosition();
        lastCid = cid;
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            lastChildTop = firstChild.getTop();
        } else {
            lastChildTop = 0;
        }
    }

    long lastRequestTime;
    private Cursor cursor;

    MessageAdapter adapter;

    /**
     * One inflated layout is added per packet. A failed inflate stops the loop and skips the
     * remaining buttons. The command Variant is stored as a tag for clickListener.
     */
    private void addButtons(ViewGroup container, Message2[] buttons, String file) {
        if (buttons != null) {
            for (Message2 button : buttons) {
                LinearLayout view = (LinearLayout) EzResources.loadView(file);
                if (view == null) {
                    break;
                }
                Button bt = (Button) view.findViewById(ViewIds.command_button);
                Intent i = Tools.buildIntent(button);
                bt.setText(i.getStringExtra("text"));
                bt.setTag(ViewIds.tag_command, (Variant) i.getSerializableExtra("cmd"));
                bt.setOnClickListener(clickListener);
                container.addView(view);
            }
        }
    }

    /**
     * With a reply intent the buttons come from its "buttons" parameter; with null they are
     * decoded from the cached blob. Peer buttons use the orange layout and come before the global
     * EzApp.listeners buttons.
     */
    final void refreshButtons(Intent rs) {
        Message2[] buttons = null;
        if (rs != null) {
            Variant v = Tools.getSerializableParam(rs, "buttons");
            if (v != null)
                buttons = v.asPacketArray();
        } else if (this.buttons != null) {
            Variant v = new Variant();
            v.readFromBytes(this.buttons);
            buttons = v.asPacketArray();
        }

        ViewGroup container = (ViewGroup) findViewById(ViewIds.command_panel);
        container.removeAllViews();
        addButtons(container, buttons, "command_panel_button_orange.xml");
        addButtons(container, EzApp.listeners, "command_panel_button.xml");
    }

    final void refreshMessages() {
        // Swaps in a fresh query of the same rows so that new or changed messages show up.
        cursor = queryMessages();
        if (cursor != null)
            adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    private Cursor queryMessages() {
        StringBuilder builder = new StringBuilder();
        // cid is bound as the LIKE pattern, and String.valueOf turns a null cid into the text
        // "null".
        builder.append("personCid").append(" LIKE ?");
        return EzApp.database.query("cs_table", null, builder.toString(), new String[]{String.valueOf(cid)}, null, null, null);
    }

    String imageId;

    final void loadUserInfo() {
        // A placeholder name in the friend bundle does not overwrite the current name.
        if (info != null) {
            String tmp = info.getString("name");
            if (tmp != null && !tmp.equalsIgnoreCase("未知")) {
                name = tmp;
            }
            ImageView imageView = (ImageView) findViewById(ViewIds.user_image);
            imageId = info.getString("imageid");
            UserImageManager.showImage(imageView, imageId);
        }
    }

    Button voiceButton;
    Emotion_GridView emotionGrid;
    TextView inputText;
    private int panelWidth;
    private float downX, downY;
    private boolean dragging, moveStarted, touchActive, panelOpen;
    private View overlayView;
    private View panelView;
    private int baseLeftMargin, baseRightMargin, baseHeight, baseWidth;
    private boolean slideLocked = false;
    boolean recording;
    private boolean marginsSaved = false;

    private int slideOffset = 0;

    float startX, startY;

    /**
     * Hides the image panel and the emotion grid.
     */
    void clearSelection() {
        Tools.setVisibility(this, ViewIds.more_panel, View.GONE);
        Tools.setVisibility(this, ViewIds.emotion_grid, View.GONE);
    }

    void slideToStart() {
        slideTo(0);
    }

    void sendText(String text) {
        // The current millisecond time is passed to buildMessage, saveMessage and updateCsState,
        // and the callback carries the same time with state 1. When sendWithRecall returns a
        // positive value, the saved row for that time is set to state 4.
        long time = System.currentTimeMillis();
        Intent intent = CsMessageHelper.buildMessage(cid, text, time);
        CsMessageHelper.saveMessage(intent, true, time);
        Intent cb = new Intent("ez08.cs.setstate");
        cb.putExtra("time", time);
        cb.putExtra("state", 1);
        sendResult = RequestDispatcher.sendWithRecall(intent, cb, false);
        if (sendResult > 0) {
            CsMessageHelper.updateCsState(time, 4);
        }
        refreshMessages();
    }

    void sendVoice(String text, byte[] audio) {
        sendMedia(text, audio, 1);
    }

    // type 1 attaches the data as audio, type 2 as image
    private void sendMedia(String data, byte[] file, int type) {
        // The same time-keyed flow as sendText, except that the payload is attached under "audio"
        // or "image" on both the message and its callback.
        long time = System.currentTimeMillis();
        Intent intent = CsMessageHelper.buildMessage(cid, data, time);
        switch (type) {
            case 1:
                intent.putExtra("audio", file);
                break;
            case 2:
                intent.putExtra("image", file);
                break;
        }
        CsMessageHelper.saveMessage(intent, true, time);
        Intent cb = new Intent("ez08.cs.setstate");
        cb.putExtra("time", time);
        switch (type) {
            case 1:
                cb.putExtra("audio", file);
                break;
            case 2:
                cb.putExtra("image", file);
                break;
        }
        cb.putExtra("state", 1);
        sendResult = RequestDispatcher.sendWithRecall(intent, cb, false);
        if (sendResult > 0) {
            CsMessageHelper.updateCsState(time, 4);
        }
        refreshMessages();
    }

    void showImageSourceDialog() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String[] items = {"拍照", "从图片库选择"};
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(wrapper, android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("选择头像图片");
        // StorageChoiceListener handles the pick from the two items, and DismissListener handles
        // cancel.
        builder.setSingleChoiceItems(itemAdapter, -1, new StorageChoiceListener(this));
        builder.setNegativeButton("取消", new DismissListener(this));
        builder.create().show();
    }

    void refreshKeepingPosition() {
        // Only the index of the first visible row is restored after the requery, so that row is
        // placed at the top of the list.
        int firstPosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            firstChild.getTop();
        }
        refreshMessages();
        listView.setSelection(firstPosition);
    }

    private void slideTo(int offset) {
        // The menu width is measured on the first call that finds the slide menu, and the overlay
        // is given at least that width.
        if (panelWidth == 0) {
            View v = findViewById(ViewIds.slide_menu);
            if (v != null) {
                panelWidth = v.getWidth();
                overlayView.setMinimumWidth(panelWidth);
            }
        }
        // The first slide fixes the panel's height and width to its current pixel size, so
        // changing the margins moves it instead of resizing it. The original values are kept for
        // resetSlide.
        if (!marginsSaved) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
            baseLeftMargin = lp.leftMargin;
            baseRightMargin = lp.rightMargin;
            baseHeight = lp.height;
            lp.height = panelView.getHeight();
            baseWidth = lp.width;
            lp.width = panelView.getWidth();
            marginsSaved = true;
            panelView.setLayoutParams(lp);
        }
        // Negative drags are clamped, so the panel never moves left of its resting place.
        if (offset < 0) {
            offset = 0;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
        lp.leftMargin = baseLeftMargin + offset;
        lp.rightMargin = baseRightMargin - offset;
        slideOffset = offset;
        panelView.setLayoutParams(lp);
        int alpha;
        // Overlay alpha falls linearly from 255 at offset 0 to 0 at full width. For example, with
        // a width of 300 and an offset of 100, (200 * 255) / 300 = 170, and alpha << 24 gives
        // black at that alpha. A width of 0 takes the else branch and avoids dividing by zero.
        if (offset < panelWidth) {
            alpha = (panelWidth - offset) * 255 / panelWidth;
        } else {
            alpha = 0;
        }
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setBackgroundColor(alpha << 24);
    }

    /**
     * Request code 0 asks for a 200x200 square crop with the bitmap returned in the "data" extra,
     * which onActivityResult reads. If no app can handle the request, a toast is shown instead.
     */
    protected static void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            EzApp.currentActivity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            EzApp.showToast("获取图片数据失败！");
        }
    }

    private File photoFile = null;

    /**
     * Request code 1; with no output location given, the camera app returns only a small bitmap in
     * the "data" extra.
     */
    protected static void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            EzApp.currentActivity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            EzApp.showToast("获取照片数据失败！");
        }
    }

    private Bitmap mBitmap;
    int sendResult;
    long pendingTime;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        // Claims touches inside the list's vertical span and to the right of the slid edge, so
        // this view can tell drags from list gestures. onTouchEvent passes the gestures on to the
        // list.
        if (y > listView.getTop() && y < listView.getBottom() && x > slideOffset) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rs = true;
        int[] location = new int[2];

        getLocationOnScreen(location);

        // Screen coordinates keep drag distances steady while the panel itself is moving.
        float y = event.getY() + location[1];
        float x = event.getX() + location[0];

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Subtracting the current offset lets a drag continue from where the panel is. For
                // example, with an offset of 120 and a touch at x 200, downX is 80, and moving to
                // 250 gives slideTo(170).
                downX = x - slideOffset;
                downY = y;
                touchActive = true;
                Tools.setVisibility(this, ViewIds.more_panel, View.GONE);
                Tools.setVisibility(this, ViewIds.emotion_grid, View.GONE);
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                // The first move with any horizontal change decides the gesture. If the horizontal
                // change is larger than the vertical one it becomes a slide, and its events are no
                // longer forwarded to the list.
                if (!moveStarted) {
                    if (Math.abs(x - downX) > 0) {
                        moveStarted = true;
                        dragging = false;
                        if (Math.abs(x - downX) > Math.abs(y - downY)) {
                            dragging = true;
                            return rs;
                        }
                    }
                }

                if (dragging) {
                    slideTo((int) (x - downX));
                    return rs;
                }
            }
                break;
            case MotionEvent.ACTION_UP: {
                moveStarted = false;
                dragging = false;
                // A closed panel opens past one third of its width, while an open panel stays open
                // only past three quarters. For example, with a width of 300 the thresholds are
                // 100 and 225; otherwise the panel snaps back.
                if (!panelOpen) {
                    if (slideOffset > (panelWidth / 3)) {
                        slideTo(panelWidth);
                        panelOpen = true;
                        overlayView.setVisibility(View.GONE);
                    } else {
                        panelOpen = false;
                        resetSlide();
                    }
                } else {
                    if (slideOffset > panelWidth * 3 / 4) {
                        slideTo(panelWidth);
                        panelOpen = true;
                        overlayView.setVisibility(View.GONE);
                    } else {
                        panelOpen = false;
                        resetSlide();
                    }
                }
                // The up event is forwarded here and touchActive is cleared, so the shared
                // forwarding below does not send it a second time.
                if (touchActive) {
                    touchActive = false;
                    event.offsetLocation(-listView.getLeft(), -listView.getTop());
                    rs = listView.dispatchTouchEvent(event);
                }
            }
                break;
            default:
                break;
        }
        // The down event and vertical moves reach the list after being shifted into its own
        // coordinates.
        if (touchActive) {
            event.offsetLocation(-listView.getLeft(), -listView.getTop());
            rs = listView.dispatchTouchEvent(event);
        }
        return rs;
    }

    void resetSlide() {
        // Layout and offset are restored only if slideTo saved them, which puts back the original
        // size values such as wrap or match rules.
        panelOpen = false;
        if (marginsSaved) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
            lp.height = baseHeight;
            lp.width = baseWidth;
            lp.leftMargin = baseLeftMargin;
            lp.rightMargin = baseRightMargin;
            marginsSaved = false;
            panelView.setLayoutParams(lp);
            slideLocked = false;
            slideOffset = 0;
        }
    }
}
