/*
 * Article detail view. onNewIntent unpacks an "article" Variant into id, title, link, text and
 * other fields, clears the shared favorite state and asks the server whether the article is
 * favorited. onAttachedToWindow then fills the header views, splits the text into paragraphs and
 * images, and sets the collect button from that state. Favorited, collect and cancel requests go
 * through RequestDispatcher with this view's handler and codes 8028, 8024 and 8026. The static
 * handle*Result methods turn the server's errno/error pair into button text and the favoritedView
 * label. favoriteState and currentSsid are static, so every instance shares them.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * 显示文章内容
 */
public class EStarArticleContent extends LinearLayout implements ActivityEventListener {
    private TextView titleView;

    private Button linkButton;

    TextView favoritedView;

    /**
     * Only the most recently started image task is kept; each loadImage call replaces it.
     */
    private ImageLoadTask loader;

    Button collectButton;

    /**
     * Zero until onNewIntent reads the "id" extra; it is sent as "aid" with every favorite
     * request.
     */
    long articleId = 0;

    private String title = null;

    String link = null;

    private int reprintCount = 0;

    private String pubtime = null;

    private String origsrc = null;

    private String text = null;

    private String mark = null;

    /**
     * Set true whenever a request is sent; only resetRequesting clears it.
     */
    boolean requesting = false;

    /**
     * Re-read from settings before each request; static, so shared by all instances.
     */
    static String currentSsid;

    ProgressBar progressBar;

    private TextView origsrcView;

    private TextView pubtimeView;

    private LinearLayout textContainer;

    /**
     * One listener shared by every image view, the collect button and the link button.
     */
    private OnClickListener clickListener = new ArticleContentClickListener(
            this);

    /**
     * Passed to RequestDispatcher.send as the receiver for all three favorite requests.
     */
    Handler handler = new ArticleContentHandler(this);

    /**
     * Holds the server's state label, "文章已收藏" or "文章未收藏". onAttachedToWindow and
     * handleFavoritedResult both read it to choose the button text, and onNewIntent resets it to
     * null.
     */
    static String favoriteState = null;

    public EStarArticleContent(Context context) {
        super(context);
    }

    public EStarArticleContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a fresh ImageLoadTask bound to the given view; renderText has already stored the
     * image URL as that view's tag.
     */
    private void loadImage(ImageView imageView) {
        loader = new ImageLoadTask(EStarArticleContent.this);
        loader.imageView = imageView;
        loader.execute(new String[] { "" });
    }

    /**
     * Asks the app shell to show the estar_article_link.xml layout, passing an empty title and
     * this article's link.
     */
    static void openLink(EStarArticleContent content) {
        Intent intent = new Intent("ez08.show.set.layout");
        intent.putExtra("title", "");
        intent.putExtra("layout", "estar_article_link.xml");
        intent.putExtra("link", content.link);
        EzApp.dispatchShowIntent(intent);
    }

    /**
     * Errno 9 with the unverified-identity message sends the user to login. Errno 0 with the
     * success text, or errno 15 with the already-collected text, switches the button to cancel
     * mode and records the collected state. Any other pair leaves the view unchanged. A missing
     * errno defaults to 0, so here only the error text tells success from an empty reply.
     */
    static void handleCollectResult(EStarArticleContent content, Intent intent) {
        int errno = intent.getIntExtra("errno", 0);
        String error = intent.getStringExtra("error");
        Log.i("EStarArticleContent", "errno = " + errno);
        Log.i("EStarArticleContent", "error = " + error);

        if (errno == 9 && error != null && error.equals("身份还未验证")) {
            EzApp.showPrompt("身份还未验证，重新登录。");
            gotoLogin();
        } else {
            if (errno == 0 && error != null && error.equals("成功")) {
                content.collectButton.setText("点击取消收藏文章");
                favoriteState = "文章已收藏";
                content.favoritedView.setText(favoriteState);
            }
            if (errno == 15 && error != null && error.equals("文章已收藏")) {
                content.collectButton.setText("点击取消收藏文章");
                favoriteState = error;
                content.favoritedView.setText(favoriteState);
            }
        }
    }

    static void startImageLoad(EStarArticleContent content, ImageView imageView) {
        content.loadImage(imageView);
    }

    /**
     * Turns the article text into alternating TextViews and ImageViews appended to textContainer,
     * in text order. Null or empty text adds nothing. textContainer must already be looked up.
     */
    private void renderText(String text) {
        if (text == null || text.length() == 0) {
            return;
        }

        final String NL = "\r\n";
        // Every single CR or LF becomes CRLF plus this two-character full-width indent, so an
        // input CRLF pair yields two breaks. The next two replacements remove one break character
        // plus indent directly before "<img" or directly after a closing quote-bracket.
        final String HORIZON = "\u3000\u3000";
        // 每段前加缩进，图片标签前后不加
        text = NL + HORIZON + text.replaceAll("[\\r\\n]", NL + HORIZON)
            .replaceAll("[\\r\\n]" + HORIZON + "<img", "<img").replaceAll(
                    "\">[\\r\\n]" + HORIZON, "\">");

        // Declared outside the loop, so a tag too short to hold a URL keeps the previous image's
        // value, or null for the first tag.
        String url = null;

        // Each pass consumes the text up to and including one image tag's closing quote-bracket.
        // When no complete tag remains, the rest becomes a final TextView and the loop ends.
        while (text != null && text.length() > 0) {
            int startIndex = text.indexOf("<img");
            // Searching from startIndex ties the closing quote-bracket to this tag. A start of -1
            // is treated by indexOf as 0, and the check below catches it.
            int endIndex = text.indexOf("\">", startIndex);

            if (startIndex == -1 || endIndex == -1) {
                TextView textView = new TextView(getContext());
                LayoutParams lllp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1.0f);
                lllp.setMargins(8, 10, 8, 10);
                textView.setLayoutParams(lllp);
                textView.setText(text);
                textView.setTextSize((float) 18.0);
                textView.setLineSpacing((float) 3.4, (float) 1.2);
                textContainer.addView(textView);

                break;
            }

            // 取得图片文本前面的文本内容“<img”
            String topText = text.substring(0, startIndex);

            // 取得图片URL，跳过“<img src="”
            if ((startIndex + 10) <= endIndex) {
                // For the text 'ab<img src="p.jpg">cd', startIndex is 2 and endIndex is 17, so url
                // is characters 12–16, "p.jpg", and the text left for the next pass is "cd".
                url = text.substring(startIndex + 10, endIndex);
            }

            text = text.substring(endIndex + 2);

            // 显示文本内容
            if (startIndex > 0) {
                // Only reached when text precedes the tag, so back-to-back images get no empty
                // TextView between them.
                TextView textView = new TextView(getContext());
                LayoutParams lllp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1.0f);
                lllp.setMargins(8, 10, 8, 10);
                textView.setLayoutParams(lllp);
                textView.setText(topText);
                textView.setTextSize((float) 18.0);
                textView.setLineSpacing((float) 3.4, (float) 1.2);
                textContainer.addView(textView);
            }

            // 显示图片
            ImageView imageView = new ImageView(getContext());

            // The placeholder is shown from the start. The tag carries the URL for the shared
            // click listener.
            imageView.setImageResource(R.drawable.tip);

            imageView.setTag(url);
            imageView.setOnClickListener(clickListener);

            loadImage(imageView);

            textContainer.addView(imageView);
        }
    }

    /**
     * Acts only when NetworkState.state is 2. With no stored ssid it opens the login layout
     * instead of querying. On sending it sets requesting and shows the progress bar.
     */
    final void queryFavorited() {
        // 联网类型
        if (NetworkState.state == 2) {
            currentSsid = EzApp.settings.getString(
                    "estar_user_ssid", "");
            if (currentSsid == null || currentSsid.equals("")) {
                gotoLogin();

            } else {
                Intent intent = new Intent("ez08.estar.favorited.q");
                intent.putExtra("ssid", currentSsid);
                intent.putExtra("aid", this.articleId);

                RequestDispatcher.send(intent, handler, 8028, 0, true, false);

                requesting = true;

                Tools.setVisibility(EStarArticleContent.this, R.id.progressBar, VISIBLE);
            }
        }
    }

    /**
     * Same network check and ssid handling as queryFavorited, but sends the collect request, code
     * 8024, for the given view's article.
     */
    static void requestCollect(EStarArticleContent content) {
        if (NetworkState.state == 2) {
            currentSsid = EzApp.settings.getString("estar_user_ssid", "");
            if (currentSsid == null || currentSsid.equals("")) {
                gotoLogin();
            } else {
                Intent intent = new Intent("ez08.estar.collect.q");
                intent.putExtra("ssid", currentSsid);
                intent.putExtra("aid", content.articleId);

                RequestDispatcher.send(intent, content.handler, 8024, 0, true, false);

                content.requesting = true;

                Tools.setVisibility(content, R.id.progressBar, VISIBLE);
            }
        }
    }

    /**
     * Mirror of handleCollectResult. Errno 0 with the success text, or errno 16 with the
     * not-collected text, switches the button back to collect mode.
     */
    static void handleCollectCancelResult(EStarArticleContent content, Intent intent) {
        int errno = intent.getIntExtra("errno", 0);
        String error = intent.getStringExtra("error");
        Log.i("EStarArticleContent", "errno = " + errno);
        Log.i("EStarArticleContent", "error = " + error);

        if (errno == 9 && error != null && error.equals("身份还未验证")) {
            EzApp.showPrompt("身份还未验证，重新登录。");
            gotoLogin();
        } else {
            if (errno == 0 && error != null && error.equals("成功")) {
                content.collectButton.setText("点击设置收藏文章");
                favoriteState = "文章未收藏";
                content.favoritedView.setText(favoriteState);
            }
            if (errno == 16 && error != null && error.equals("文章未收藏")) {
                content.collectButton.setText("点击设置收藏文章");
                favoriteState = error;
                content.favoritedView.setText(favoriteState);
            }
        }
    }

    /**
     * Used both on an identity error and whenever no ssid is stored.
     */
    static void gotoLogin() {
        Intent loginIntent = new Intent("ez08.show.set.layout");
        loginIntent.putExtra("layout", "estar_login.xml");
        EzApp.dispatchShowIntent(loginIntent);
    }

    /**
     * Sends the cancel request with code 8026; otherwise identical to requestCollect.
     */
    static void requestCollectCancel(EStarArticleContent content) {
        if (NetworkState.state == 2) {
            currentSsid = EzApp.settings.getString("estar_user_ssid", "");
            if (currentSsid == null || currentSsid.equals("")) {
                gotoLogin();
            } else {
                Intent intent = new Intent("ez08.estar.collect_cancel.q");
                intent.putExtra("ssid", currentSsid);
                intent.putExtra("aid", content.articleId);

                RequestDispatcher.send(intent, content.handler, 8026, 0, true, false);

                content.requesting = true;

                Tools.setVisibility(content, R.id.progressBar, VISIBLE);
            }
        }
    }

    /**
     * Here a missing errno defaults to -1, so a reply without one is ignored. Any other errno
     * whose text is not the failure message is taken as the state. The button text then follows
     * favoriteState, which keeps its earlier value when the reply was ignored.
     */
    static void handleFavoritedResult(EStarArticleContent content, Intent intent) {
        int errno = intent.getIntExtra("errno", -1);
        String error = intent.getStringExtra("error");
        Log.i("EStarArticleContent", "errno = " + errno);
        Log.i("EStarArticleContent", "error = " + error);

        if (errno == 9 && error != null && error.equals("身份还未验证")) {
            EzApp.showPrompt("身份还未验证，重新登录。");
            gotoLogin();
        } else {
            // 服务器返回的错误描述即为收藏状态
            if (errno != -1 && error != null && !error.equals("失败")) {
                favoriteState = error;
                content.favoritedView.setText(favoriteState);
            }
            if (favoriteState != null && favoriteState.equals("文章未收藏")) {
                content.collectButton.setText("点击设置收藏文章");
            } else if (favoriteState != null && favoriteState.equals("文章已收藏")) {
                content.collectButton.setText("点击取消收藏文章");
            }
        }
    }

    static void resetRequesting(EStarArticleContent content) {
        content.requesting = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Needs an "article" extra. Without it, or if the packet cannot be rebuilt into an Intent,
        // all fields keep their previous values and no query is sent.
        final Variant articleVariant = Tools.getSerializableParam(intent, "article");
        if (articleVariant != null) {
            intent = Tools.buildIntent(articleVariant.asPacket());

            Log.i("EStarArticleContent", "articleIntent = " + intent);

            if (intent != null) {
                // Missing extras become 0 for id and reprint count, and null for the strings.
                this.articleId = intent.getLongExtra("id", 0);

                this.title = intent.getStringExtra("title");

                this.link = intent.getStringExtra("link");

                this.reprintCount = intent.getIntExtra("reprint_count", 0);

                this.pubtime = intent.getStringExtra("pubtime");

                this.origsrc = intent.getStringExtra("origsrc");

                this.text = intent.getStringExtra("text");

                this.mark = intent.getStringExtra("mark");

                // 新文章的收藏状态待查询，不沿用上一篇的
                favoriteState = null;
                // Sent before this view's children are bound. The attach code reads favoriteState
                // too, so the button reflects whatever state has arrived by then.
                queryFavorited();

                Log.i("EStarArticleContent", "id = " + this.articleId);

                Log.i("EStarArticleContent", "title = " + this.title);

                Log.i("EStarArticleContent", "link = " + this.link);

                Log.i("EStarArticleContent", "reprint_count = "
                        + this.reprintCount);

                Log.i("EStarArticleContent", "pubtime = " + this.pubtime);

                Log.i("EStarArticleContent", "origsrc = " + this.origsrc);

                Log.i("EStarArticleContent", "text = " + this.text);

                Log.i("EStarArticleContent", "mark = " + this.mark);
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        // Binds the already-inflated children by id and fills them from the fields set in
        // onNewIntent, so that intent must be delivered first.
        if (isInEditMode()==false) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(this.title);

            origsrcView = (TextView) findViewById(R.id.origsrc);
            origsrcView.setText(this.origsrc);

            pubtimeView = (TextView) findViewById(R.id.pubtime_count);

            // With reprintCount 3 the label is pubtime, two spaces and "3篇转载". Zero or a negative
            // count shows pubtime alone.
            if (this.reprintCount > 0) {
                pubtimeView.setText(this.pubtime + "  " + this.reprintCount
                        + "篇转载");
            } else {
                pubtimeView.setText(this.pubtime);
            }

            textContainer = (LinearLayout) findViewById(R.id.ez_llText);

            renderText(this.text);

            favoritedView = (TextView) findViewById(R.id.tvFavorited);

            collectButton = (Button) findViewById(R.id.collection);
            collectButton.setOnClickListener(clickListener);

            // 设置收藏按钮和显示已收藏状态标签
            if (favoriteState != null
                    && favoriteState.equals("文章未收藏")) {
                favoritedView.setText(favoriteState);
                collectButton.setText("点击设置收藏文章");

            } else if (favoriteState != null
                    && favoriteState.equals("文章已收藏")) {
                favoritedView.setText(favoriteState);
                collectButton.setText("点击取消收藏文章");
            }

            // Underlines characters 0–4, exactly the length of the five-character state strings.
            // The label's text, from the layout or the state, must therefore have at least five
            // characters, or setSpan throws.
            SpannableStringBuilder favoritedBuilder = new SpannableStringBuilder(
                    favoritedView.getText());
            favoritedBuilder.setSpan(new UnderlineSpan(), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            favoritedView.setText(favoritedBuilder);

            linkButton = (Button) findViewById(R.id.link);
            linkButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
    }
}
