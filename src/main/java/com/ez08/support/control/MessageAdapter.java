/*
 * A CursorAdapter that draws chat rows from a message table; each row layout holds both an
 * own-message side and a reply side. bindView picks the side from the type column, shows a
 * timestamp after a ten-minute gap, and fills text, command buttons, an image, an audio bubble
 * and, for own messages, a send-state badge. Clicks go to two listeners that hold this adapter.
 * Buttons carry the row _id and a command Variant in their tags, media bubbles carry the _id and
 * the blob column index, and both listeners re-query the row by _id.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.LayoutIds;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;
import com.ez08.support.media.MediaHelper;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.util.Set;

public final class MessageAdapter extends android.widget.CursorAdapter {
    private String robotId;
    /**
     * Avatar for reply rows, loaded from imageSource; when it is null, bindView asks
     * UserImageManager to show imageSource instead.
     */
    private Bitmap imageBitmap;
    /**
     * Avatar for own rows, taken once from UserSession in the constructor.
     */
    private Bitmap defaultBitmap;
    private String imageSource;
    /**
     * Refreshed from getCursor in getCount, so it follows a swapped cursor.
     */
    private Cursor cursor;
    /**
     * Column positions are resolved once from the constructor's cursor, so any later cursor needs
     * the same column layout; a missing column gives -1.
     */
    private int idIndex;
    /**
     * Left package-visible, like imageIndex, audioIndex and context, because
     * MessageMediaClickListener reads them.
     */
    int typeIndex;
    private int timeIndex;
    private int fromCidIndex;
    private int stateIndex;
    private int oidIndex;
    private int msgIndex;
    private int buttonsIndex;
    private int viewIndex;
    private int btnTypeIndex;
    int imageIndex;
    private int imageUrlIndex;
    int audioIndex;
    private int audioUrlIndex;
    private int videoIndex;
    private int videoUrlIndex;
    private int btnClickedIndex;
    Context context;
    private LayoutInflater inflater;
    /**
     * Value that replaces an extra holding ${PAGE.target} in button command intents.
     */
    private String targetPage;

    /**
     * Expects the columns named below, including the spellings vedio and vediourl. If headPicCid
     * is null, no avatar is set on reply rows until setImageSource is called.
     */
    public MessageAdapter(Context context, Cursor c, String robotId, String aimCid, String headPicCid) {
        super(context, c);
        this.context = context;
        cursor = c;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        idIndex = c.getColumnIndex("_id");
        typeIndex = c.getColumnIndex("type");
        timeIndex = c.getColumnIndex("localTime");
        fromCidIndex = c.getColumnIndex("fromcid");
        stateIndex = c.getColumnIndex("state");
        oidIndex = c.getColumnIndex("oid");
        msgIndex = c.getColumnIndex("msg");
        buttonsIndex = c.getColumnIndex("buttons");
        viewIndex = c.getColumnIndex("view");
        btnTypeIndex = c.getColumnIndex("btntype");
        imageIndex = c.getColumnIndex("image");
        imageUrlIndex = c.getColumnIndex("imageurl");
        audioIndex = c.getColumnIndex("audio");
        audioUrlIndex = c.getColumnIndex("audiourl");
        videoIndex = c.getColumnIndex("vedio");
        videoUrlIndex = c.getColumnIndex("vediourl");
        btnClickedIndex = c.getColumnIndex("btnclicked");

        this.robotId = robotId;
        defaultBitmap = UserSession.getAvatar();
        imageSource = headPicCid;
        if (headPicCid != null) {
            imageBitmap = UserImageManager.loadBitmap(headPicCid);
        }
        targetPage = aimCid;
    }

    /**
     * Rewrites the extras: a String extra containing ${PAGE.target} is replaced whole by
     * targetPage, and one containing ${PAGE.from} by the user's cid. For example,
     * "to=${PAGE.target}" becomes just targetPage, not a substituted string. The target check wins
     * when both appear, and the Intent must carry extras.
     */
    public final void resolvePagePlaceholders(Intent i) {
        Bundle bundle = i.getExtras();
        Set<String> keys = bundle.keySet();
        for (String k : keys) {
            Object value = bundle.get(k);
            if (value != null && (value instanceof String)) {
                String pageTarget = "${PAGE.target}";
                String pageFrom = "${PAGE.from}";
                if (((String) value).indexOf(pageTarget) >= 0) {
                    bundle.putString(k, targetPage);
                } else if (((String) value).indexOf(pageFrom) >= 0) {
                    bundle.putString(k, UserSession.getCid());
                }
            }
        }
        // getExtras hands back a copy, so the changed bundle has to be written back.
        i.putExtras(bundle);
    }

    /**
     * Also reloads the reply avatar bitmap, which takes effect the next time rows are bound.
     */
    public final void setImageSource(String headPicCid) {
        imageSource = headPicCid;
        imageBitmap = UserImageManager.loadBitmap(headPicCid);
    }

    /**
     * Fills a recycled row in place, so every element must be set or hidden on each call, or it
     * keeps another message's state.
     */
    @Override
    public final void bindView(final View view, final Context context, Cursor cursor) {
        // Stays 0 for the first row, so that row always shows its time.
        long lastTime = 0L;
        int pos = cursor.getPosition();
        // The cursor steps back to read the previous row's time and then steps forward again,
        // leaving it at pos for the reads below.
        if (pos > 0) {
            cursor.moveToPrevious();
            lastTime = cursor.getLong(timeIndex);
            cursor.moveToNext();
        }

        // --- target side. ---
        ViewGroup row = (ViewGroup) view;
        ViewGroup contentTarget = null;
        int messageType = cursor.getInt(typeIndex);
        long ts = cursor.getLong(timeIndex);
        // Type 1 marks an own message on the self side, and any other value is a reply; the other
        // side is hidden because rows are reused for both kinds.
        if (messageType == 1) {
            contentTarget = (ViewGroup) row
                    .findViewById(ViewIds.selfMessage);
            Tools.setVisibility(row, ViewIds.targetMessage, View.GONE);
        } else {
            contentTarget = (ViewGroup) row
                    .findViewById(ViewIds.targetMessage);
            Tools.setVisibility(row, ViewIds.selfMessage, View.GONE);
        }
        contentTarget.setVisibility(View.VISIBLE);

        TextView timeView = (TextView) row
                .findViewById(ViewIds.timeText);
        // The gap is 600000 ms: rows at 10:00:00 and 10:09:59 share one label, while a row at
        // 10:10:01 shows its own.
        if (ts - lastTime > 1000 * 60 * 10) {
            Tools.setTimeText(timeView, ts, "yyyy-MM-dd  HH:mm:ss");
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        String from = cursor.getString(fromCidIndex);
        // A sender whose cid starts with sys.robot gets the robot marker.
        if (from != null && from.startsWith("sys.robot")) {
            Tools.setVisibility(contentTarget, ViewIds.robotMark,
                    View.VISIBLE);
        } else {
            Tools.setVisibility(contentTarget, ViewIds.robotMark,
                    View.GONE);
        }

        String text = cursor.getString(msgIndex);
        byte[] csButtons = cursor.getBlob(buttonsIndex);
        int clicked = cursor.getInt(btnClickedIndex);

        // Reset before filling: text hidden, bubble shown, and for replies the button panel
        // hidden; later branches turn on what the row needs.
        Tools.setVisibility(contentTarget, ViewIds.messageText, View.GONE);
        Tools.setVisibility(contentTarget, ViewIds.contentBubble, View.VISIBLE);
        if (messageType != 1) {
            Tools.setVisibility(contentTarget, ViewIds.buttonPanel,
                    View.GONE);
        }

        // True for replies with no text, or with text and buttons not yet clicked. A reply with
        // text and btnclicked 1 falls through to plain text, and a reply with neither text nor
        // buttons enters this branch but draws nothing in it.
        boolean canRenderButtons = messageType != 1 && // 标识是回复的消息。
                (null == text || null != csButtons) &&
                // 必须没有点击过，就是btn_clicked为0；否则不能点击，当作一般文本。
                ((null == text || null == csButtons) || 0 == clicked);

        // --- set content text or buttons. ---
        if (canRenderButtons) {
            if (csButtons != null) {
                // 得到按钮文字。
                Tools.setVisibility(contentTarget, ViewIds.buttonPanel,
                        View.VISIBLE);
                // The message text becomes the panel title rather than bubble text.
                Tools.setTextOf(contentTarget, ViewIds.buttonTitle,
                        text);
                Tools.setVisibility(contentTarget, ViewIds.contentBubble,
                        View.GONE);

                // The row _id is stored on each button so that MessageButtonClickListener can find
                // and update this row.
                int index = cursor.getInt(idIndex);

                if (contentTarget != null) {
                    Variant v = new Variant();
                    // The blob is decoded as a Variant holding an array of packets, one per
                    // button.
                    v.readFromBytes(csButtons);
                    Message2[] btns = v.asPacketArray();
                    if (btns != null) {
                        ViewGroup vGroup = (ViewGroup) contentTarget
                                .findViewById(ViewIds.buttonContainer);
                        if (vGroup != null) {
                            vGroup.setVisibility(View.VISIBLE);
                            // Old buttons are removed because the row view may be reused.
                            vGroup.removeAllViews();
                            for (int j = 0; j < btns.length; j++) {
                                Button b = new Button(
                                        EzApp.appContext);
                                b.setFocusable(false);
                                b.setBackgroundResource(DrawableIds.messageButtonBg);
                                LayoutParams btnParams = new LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);
                                // Weight 1 gives every button an equal share of the container.
                                btnParams.weight = 1;
                                btnParams.setMargins(20, 10, 20, 10);
                                b.setPadding(0, 10, 0, 10);
                                b.setLayoutParams(btnParams);

                                Intent btnIntent = Tools.buildIntent(btns[j]);
                                // 按钮标签。
                                b.setText(btnIntent.getStringExtra("text"));
                                b.setTextColor(Color.BLACK);

                                // The cmd extra is kept under tagCommand for the click listener,
                                // which casts it to Variant.
                                b.setTag(ViewIds.tagCommand,
                                        Tools.getSerializableParam(btnIntent, "cmd"));

                                b.setTag((new Integer(index)));

                                b.setOnClickListener(buttonClickListener);

                                // A 1 px divider goes before every button except the first.
                                if (j > 0) {
                                    ImageView img = new ImageView(
                                            EzApp.appContext);
                                    img.setBackgroundColor(0xffaab0b9);
                                    img.setLayoutParams(new LayoutParams(1,
                                            LayoutParams.FILL_PARENT));
                                    vGroup.addView(img);
                                }

                                vGroup.addView(b);
                            }
                        }
                    }
                }
            }
        } else {
            // An own image or voice message may carry no text.
            if (text == null) {
                text = "";
            }
            // target text
            TextView txtView = (TextView) contentTarget
                    .findViewById(ViewIds.messageText);
            CharSequence content = MediaHelper.formatText(context, text);
            txtView.setText(content);

            // Empty text hides the text view, so a media-only message shows no blank line.
            if (text.equals("")) {
                Tools.setVisibility(contentTarget, ViewIds.messageText,
                        View.GONE);
            } else {
                Tools.setVisibility(contentTarget, ViewIds.messageText,
                        View.VISIBLE);
            }
        }

        // target image
        byte[] images = cursor.getBlob(imageIndex);
        // An image row makes the whole bubble clickable; its tags give MessageMediaClickListener
        // the blob column and the row _id.
        if (images != null && contentTarget != null) {
            Tools.setVisibility(contentTarget, ViewIds.messageImage,
                    View.VISIBLE);
            ImageView imageView = (ImageView) contentTarget
                    .findViewById(ViewIds.messageImage);
            imageView.setImageBitmap(MediaHelper.decodeBitmap(images));
            contentTarget.setOnClickListener(contentClickListener);
            contentTarget.setTag(ViewIds.tagColumn,
                    new Integer(imageIndex));
            contentTarget.setTag((new Integer(cursor.getInt(idIndex))));
        } else {
            Tools.setVisibility(contentTarget, ViewIds.messageImage,
                    View.GONE);
        }
        // target url
        String urls = cursor.getString(imageUrlIndex);
        // target audio
        byte[] audio = cursor.getBlob(audioIndex);
        // An audio row sets the same tags with the audio column; when a row holds both, the audio
        // column wins because it is set later.
        if (audio != null) {
            Tools.setVisibility(contentTarget, ViewIds.audioButton,
                    View.VISIBLE);
            contentTarget.setOnClickListener(contentClickListener);
            contentTarget.setTag(ViewIds.tagColumn, new Integer(audioIndex));
            contentTarget.setTag((new Integer(cursor.getInt(idIndex))));
            // Length is estimated at 1.6 KB per second using whole KB: 8000 bytes → 7 KB → 4.375 →
            // 4 s, and anything under 1 KB gives 0 and is shown as 1 s.
            int seconds = (int) (audio.length / 1024 / 1.6);
            if (seconds == 0) {
                seconds = 1;
            }
            // The text view is reused for the duration label.
            Tools.setVisibility(contentTarget, ViewIds.messageText,
                    View.VISIBLE);
            Tools.setTextOf(contentTarget, ViewIds.messageText,
                    seconds + "s");
        } else {
            Tools.setVisibility(contentTarget, ViewIds.audioButton,
                    View.GONE);
        }
        // Rows without media drop any listener a reused view may still hold.
        if (images == null && audio == null) {
            contentTarget.setOnClickListener(null);
        }

        // target view
        byte[] mView = cursor.getBlob(viewIndex);
        ImageView headImageView;
        if (messageType == 1) {
            headImageView = (ImageView) contentTarget
                    .findViewById(ViewIds.headImage);
            // Own rows always use the session avatar and show a send state.
            headImageView.setImageBitmap(defaultBitmap);
            int state = cursor.getInt(stateIndex);
            View progress = contentTarget.findViewById(ViewIds.sendProgress);
            TextView stateView = (TextView) contentTarget
                    .findViewById(ViewIds.sendState);

            progress.setVisibility(View.GONE);
            stateView.setVisibility(View.VISIBLE);
            // 0 unsent, 1 sent, 2 delivered, 3 read, 4 sending; any other value keeps the badge's
            // previous text and background.
            switch (state) {
                case 0:
                    stateView.setText("未发送");
                    stateView.setBackgroundResource(DrawableIds.stateUnsentBg);
                    break;
                case 1:
                    stateView.setText("已发送");
                    stateView.setBackgroundResource(DrawableIds.stateSentBg);
                    break;
                case 2:
                    stateView.setText("已送达");
                    stateView.setBackgroundResource(DrawableIds.stateSentBg);
                    break;
                case 3:
                    stateView.setText("已读");
                    stateView.setBackgroundResource(DrawableIds.stateReadBg);
                    break;
                case 4:
                    long currentTime = System.currentTimeMillis();
                    // A sending message older than 60000 ms is shown as unsent; a newer one shows
                    // the progress view in place of the badge.
                    if (currentTime - ts > 60000) {
                        stateView.setText("未发送");
                        stateView.setBackgroundResource(DrawableIds.stateUnsentBg);
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        stateView.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            headImageView = (ImageView) contentTarget
                    .findViewById(ViewIds.headImage);
            // A loaded bitmap is used directly; otherwise UserImageManager loads imageSource into
            // the view.
            if (imageBitmap != null) {
                headImageView.setImageBitmap(imageBitmap);
            } else {
                if (imageSource != null) {
                    UserImageManager.showImage(headImageView, imageSource);
                }
            }
        }
    }

    @Override
    public final int getCount() {
        // Reads the live cursor from CursorAdapter, and a missing cursor means an empty list.
        cursor = getCursor();
        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Items and ids are the position itself, not the row _id; click handlers use the _id kept in
     * view tags instead.
     */
    @Override
    public final Object getItem(int index) {
        return index;
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    /**
     * Each row is inflated from the messageItem layout without a parent; bindView then fills it.
     */
    @Override
    public final View newView(Context context, Cursor c, ViewGroup parent) {
        XmlResourceParser xml = context.getResources().getLayout(
                LayoutIds.messageItem);
        return inflater.inflate(xml, null);
    }

    // 目标消息，按钮事件。
    private View.OnClickListener buttonClickListener = new MessageButtonClickListener(this);

    // 目标消息，格式内容事件。
    private View.OnClickListener contentClickListener = new MessageMediaClickListener(this);
}
