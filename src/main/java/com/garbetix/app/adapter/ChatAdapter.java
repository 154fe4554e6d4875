/*
 * Turns a list of chat messages into list rows, with one row layout for the user's own messages
 * and another for everyone else's. getView first looks at a text message for a single emoticon. It
 * then inflates or reuses the layout for the message's side, binds avatar, name, time label and
 * send status, and shows only the sub-view that matches the content type. notifyDataSetChanged
 * rebuilds the set of positions that get a time label, and getView only reads that set. A
 * ChatItemClicker is made per row and passes taps on avatars, bubbles, retry buttons and emoticons
 * to a ChatItemListener supplied by the caller.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Party;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.SimpleEmoticon;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.User;
import com.garbetix.app.model.WebContent;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncAudio;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.widget.BaseEmoticonPager;
import com.garbetix.app.widget.PandaEmoticonPager;
import com.garbetix.app.widget.PandaGifPager;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * ListView adapter over a message list owned by the caller. Row type comes from ChatMsg.getType(),
 * where 2 means sent by the current user and any other value uses the incoming layout. What a row
 * shows comes from ChatMsg.getContentType().
 */
public class ChatAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The caller's list, kept by reference. The caller must call notifyDataSetChanged after
     * changing it so that timeSeparators is rebuilt for the new positions.
     */
    private LinkedList<ChatMsg> messages = null;

    /**
     * Receives every click callback. It may be null, and then clicks and long clicks do nothing.
     */
    private ChatItemListener listener = null;

    /**
     * Avatar URL and name of the logged-in user, read once in the constructor and shown on every
     * outgoing row.
     */
    private String avatarUrl = null;
    private String username = null;
    /**
     * Set through setShowName, and it takes effect on the next getView. It shows or hides the
     * nickname on both incoming and outgoing rows.
     */
    private boolean showName = false;

    /**
     * Only incoming rows read this flag, to pick the highlighted or the normal bubble background.
     */
    private boolean highlighted = false;

    /**
     * Pixel width of a voice bubble for zero seconds. The constructor replaces this default with a
     * dimension resource, as it does for the step below.
     */
    private int audioBaseWidth = 60;
    private int audioWidthStep = 10;
    /**
     * Side length in pixels of an animated emoticon drawn in the WebView. The constructor replaces
     * it with the emoticon_item_size_45dp dimension.
     */
    private int emoticonSize = 150;

    /**
     * Added to BaseAdapter's single view type, so ListView keeps three pools of recycled views.
     */
    private final int extraViewTypes = 2;

    /**
     * Cap on the seconds used to size a voice bubble, so clips of 20 s or longer all get the same
     * width.
     */
    private final int maxAudioSeconds = 20;

    /**
     * 30 minutes in milliseconds (1,800,000). This is the least gap since the last labelled
     * message that starts a new time label.
     */
    private final long timeGapMillis = 30 * 60 * 1000;

    // WebView
    private String blankUrl = "about:blank";

    /**
     * MIME type and charset passed to loadDataWithBaseURL when the emoticon HTML is loaded into a
     * row's WebView.
     */
    public String mimeType = "text/html";
    public String encoding = "utf-8";

    /**
     * Positions whose row shows a time label above the bubble. It is filled only in
     * notifyDataSetChanged, so before the first call no row shows a time.
     */
    private Set<Integer> timeSeparators = new HashSet<Integer>();

    /**
     * Reads the current user's id from preferences and looks that user up in the database, to get
     * the avatar and name for outgoing rows. If findUserById returns null, the next line throws a
     * NullPointerException. It also resolves the pixel sizes used for emoticons and voice bubbles.
     */
    public ChatAdapter(Context context, LinkedList<ChatMsg> messages, ChatItemListener listener) {
        super();
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        int user_id = UserPreference.getUserId(context);
        User me = DBManager.getInstance(context).findUserById(user_id);
        avatarUrl = me.getSmall_img();
        username = me.getUsername();
        // Resources give sizes in pixels for the current screen density. That is why these values
        // replace the field defaults.
        emoticonSize = context.getResources().getDimensionPixelSize(R.dimen.emoticon_item_size_45dp);
        audioBaseWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_item_audio_base_width);
        audioWidthStep = context.getResources().getDimensionPixelSize(R.dimen.chat_item_audio_width_step);
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setHighlighted(boolean highlight) {
        this.highlighted = highlight;
    }

    @Override
    public int getCount() {
        // Reports zero rows when no list was given, so ListView never calls getItem on a null
        // list.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when messages are inserted before existing
        // ones.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires a value from 0 to getViewTypeCount() - 1, which here is 0 to 2.
        // getView treats 2 as outgoing and any other value as incoming.
        return ((ChatMsg) getItem(position)).getType();
    }

    @Override
    public int getViewTypeCount() {
        // 1 from BaseAdapter plus 2, giving 3 view types.
        return super.getViewTypeCount() + extraViewTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds one row. The text and emoticon work is done first, before any view exists, so
        // both the outgoing and incoming branches can reuse its three results. After that the code
        // picks a layout by message type and toggles sub-views by content type. Each case sets the
        // visibility of every content view it uses, because a recycled row may still show the
        // views of the message it held before.
        int msgType = getItemViewType(position);

        ChatMsg msg = (ChatMsg) getItem(position);
        int msgContentType = msg.getContentType();

        // Audio Length
        int audioLength = msg.getAudioLength();

        // Chat Content
        String chatContent = msg.getContent();
        // Holds the message text. An ImageSpan may be laid over the emoticon's range. It stays
        // empty for every content type except text.
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        Emoticon gifEmoticon = null;
        String htmlEmoticon = null;
        // True only when the first emoticon in a text message is an animated one. The row then
        // shows the WebView and no text at all.
        boolean iscontainPreviewEmoticon = false;

        // Only content type 1 with non-empty text is parsed. For any other type the three results
        // above keep their empty defaults.
        if (msgContentType == 1 && !TextUtils.isEmpty(chatContent)) {
            spannable.append(chatContent);
            // TODO: 目前只考虑了一种表情存在的情况
            SimpleEmoticon emoticon = AppUtils.parseFirstEmoticon(chatContent);
            if (emoticon != null) {
                try {
                    // The parsed emoticon gives its name, used to look it up in the emoticon sets,
                    // and the start and end indexes it covers in the text.
                    String es = emoticon.getName();
                    // The animated set is checked first. A match there makes the whole message
                    // render as the GIF in HTML, and the rest of the text is not shown.
                    gifEmoticon = PandaGifPager.findEmoticon(context, es);
                    if (gifEmoticon != null) {
                        iscontainPreviewEmoticon = true;

                        htmlEmoticon = String.format(
                                "<html><body bgcolor=\"transparent\"><div align=center><img src=\"file:///android_asset/%s\" width=\"%d\" height=\"%d\"></div></body></html>",
                                gifEmoticon.getPath(), emoticonSize, emoticonSize);
                    } else {
                        // Static emoticons come from the panda set at its own pixel size. If the
                        // name is not there, the base set and its cell size are used instead.
                        int emoji_size = PandaEmoticonPager.dpToPx(context);
                        Emoticon emoticon1 = PandaEmoticonPager.findEmoticon(context, es);
                        if (emoticon1 == null) {
                            emoticon1 = BaseEmoticonPager.getEmoticon(context, es);
                            emoji_size = BaseEmoticonPager.getCellSize(context);
                        }
                        if (emoticon1 != null) {
                            // Decodes the asset image into a bitmap for inline display. A failure
                            // to open the asset ends up in the catch below.
                            Bitmap emoji = BitmapFactory.decodeStream(context.getAssets()
                                    .open(emoticon1.getPath()));
                            BitmapDrawable emoji_drawable = new BitmapDrawable(null, emoji);
                            if (emoji_drawable != null) {
                                // The drawable's bounds fix its drawn size to a square of
                                // emoji_size pixels, whatever the bitmap's real size.
                                emoji_drawable.setBounds(0, 0, emoji_size, emoji_size);
                                ImageSpan span = new ImageSpan(emoji_drawable);
                                // Replaces the characters from start to end with the image. Text
                                // on either side is kept, and EXCLUSIVE_EXCLUSIVE stops text typed
                                // at the edges from taking on the span.
                                spannable.setSpan(span, emoticon.getStart(), emoticon.getEnd(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Any failure while looking up or decoding is logged and the row goes on as
                    // plain text, because spannable already holds the full content.
                    LogUtil.logException(ex);
                }
            }
        }

        // Message type 2 is a message sent by the current user. Those rows use the from_me layout,
        // which has the retry button and progress bar.
        if (msgType == 2) {
            ChatItemOutHolder holder = null;
            // A new row is inflated only when ListView has no recycled view. Because of the view
            // type count, a recycled view here was always made by this same branch, so the cast of
            // its tag is valid.
            if (convertView == null) {
                holder = new ChatItemOutHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message_from_me, parent, false);

                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                holder.avatarFrame = convertView.findViewById(R.id.from_me_avatar_frame);
                holder.avatar = (ImageView) convertView.findViewById(R.id.from_me_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.retryButton = (Button) convertView.findViewById(R.id.retry_button);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.bubble = convertView.findViewById(R.id.from_me_chat_bubble);
                holder.contentText = (TextView) convertView.findViewById(R.id.from_me_content_text);
                holder.photo = (ImageView) convertView.findViewById(R.id.from_me_content_image);
                holder.audioLayout = convertView.findViewById(R.id.from_me_icon_audio_layout);
                holder.audioIcon = (ImageView) convertView.findViewById(R.id.from_me_icon_audio);
                holder.audioDuration = (TextView) convertView.findViewById(R.id.from_me_audio_duration);
                holder.cardLayout = convertView.findViewById(R.id.chat_card_layout);
                holder.cardAvatar = (ImageView) convertView.findViewById(R.id.chat_card_avatar);
                holder.cardName = (TextView) convertView.findViewById(R.id.chat_card_name);
                holder.locationLayout = convertView.findViewById(R.id.chat_location_layout);
                holder.locationAddress = (TextView) convertView.findViewById(R.id.chat_location_address);
                holder.emoticonView = (WebView) convertView.findViewById(R.id.emoticon_view);
                // Fixed 100% scale and a transparent background, so the emoticon page draws at its
                // set pixel size over the bubble.
                holder.emoticonView.setInitialScale(100);
                holder.emoticonView.setBackgroundColor(0);
                holder.noteLayout = convertView.findViewById(R.id.chat_note_layout);
                holder.noteImage = (ImageView) convertView.findViewById(R.id.chat_note_image);
                holder.noteTitle = (TextView) convertView.findViewById(R.id.chat_note_title);
                holder.shareLayout = convertView.findViewById(R.id.chat_share_layout);
                holder.shareImage = (ImageView) convertView.findViewById(R.id.chat_share_image);
                holder.shareTypeIcon = (ImageView) convertView.findViewById(R.id.chat_share_type_icon);
                holder.shareTitle = (TextView) convertView.findViewById(R.id.chat_share_title);
                holder.shareDesc = (TextView) convertView.findViewById(R.id.chat_share_desc);

                // The holder is stored on the row so that later reuse skips every findViewById
                // lookup.
                convertView.setTag(holder);
            } else {
                holder = (ChatItemOutHolder) convertView.getTag();
            }

            // A new clicker per bind, so the listeners set below always refer to the message now
            // shown, not one left on a recycled view.
            ChatItemClicker click = new ChatItemClicker(null, holder, msg);
            holder.bubble.setTag(msg);
            holder.bubble.setOnClickListener(click);
            holder.bubble.setOnLongClickListener(click);
            // Outgoing rows always show the current user's avatar and name from the constructor,
            // not data from the message.
            AsyncImage.displayUrl(context, avatarUrl, holder.avatar);
            holder.avatar.setOnClickListener(click);
            holder.nickname.setText(username);

            if (showName) {
                holder.nickname.setVisibility(View.VISIBLE);
            } else {
                holder.nickname.setVisibility(View.GONE);
            }

            // The label is shown only at positions chosen by notifyDataSetChanged, formatted from
            // the message time.
            if (timeSeparators.contains(position)) {
                String timeText = DateUtil.formatChatTime(context, msg.getTime());
                holder.timeText.setText(timeText);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            // 显示重试UI
            int msgStatus = msg.getStatus();
            // Status 3 shows the retry button, whose click resends this message. Status 2 shows
            // neither indicator. Any other status shows the progress bar.
            if (msgStatus == 3) {
                holder.progressBar.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setTag(msg);
                holder.retryButton.setOnClickListener(click);
            } else if (msgStatus == 2) {
                holder.retryButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.retryButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            // 显示发送内容
            switch (msgContentType) {
                // Text and any content type not listed below, including 1. These rows show either
                // the parsed text or the animated emoticon.
                default:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);

                    // Only the emoticon WebView gets a long-click listener here, because it covers
                    // the bubble area where the user would press.
                    if (iscontainPreviewEmoticon) {
                        holder.contentText.setVisibility(View.GONE);
                        holder.emoticonView.setVisibility(View.VISIBLE);
                        holder.emoticonView.loadDataWithBaseURL(null, htmlEmoticon, mimeType, encoding, null);
                        holder.emoticonView.setOnLongClickListener(click);
                    } else {
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.emoticonView.setVisibility(View.GONE);
                        // Loading the blank page clears a GIF left by an earlier message in a
                        // recycled row.
                        holder.emoticonView.loadUrl(blankUrl);
                        holder.contentText.setText(spannable);
                    }
                    break;
                // Sent photo: the image comes from the local file at msg.getPath(), not from a
                // URL.
                case 2:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    AsyncImage.displayFileExact(context, new File(msg.getPath()), holder.photo);
                    break;
                // Sent voice clip. The duration and bubble width are set only at status 2, so a
                // clip still sending or failed shows no length.
                case 3:
                    holder.audioLayout.setVisibility(View.VISIBLE);
                    holder.photo.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    if (msgStatus == 2) {
                        if (audioLength > 0) {
                            holder.audioDuration.setVisibility(View.VISIBLE);
                            holder.audioDuration.setText(audioLength + "s");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Width is base + step × min(length, 20). For example, with base 60 px
                            // and step 10 px, a 5 s clip gives 110 px and a 25 s clip gives 60 +
                            // 10 × 20 = 260 px.
                            if (audioLength >= maxAudioSeconds) {
                                params.width = audioBaseWidth + audioWidthStep * maxAudioSeconds;
                            } else {
                                params.width = audioBaseWidth + audioWidthStep * audioLength;
                            }
                            holder.audioLayout.setLayoutParams(params);
                        } else {
                            holder.audioDuration.setVisibility(View.GONE);
                        }
                    } else {
                        holder.audioDuration.setVisibility(View.GONE);
                    }
                    break;
                // Contact card: shows the shared user's avatar and name. getCard() must return a
                // user for this type.
                case 4:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    User card = msg.getCard();
                    AsyncImage.displayUrl(context, card.getSmall_img(), holder.cardAvatar);
                    holder.cardName.setText(card.getUsername());
                    break;
                // Location: only the address text is shown.
                case 5:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    String address = msg.getLocation().getAddress();
                    holder.locationAddress.setText(address);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    break;
                // Types 6 and 7 share the note layout. Type 7 takes its title and cover from the
                // travel note with a purple title, and type 6 takes them from the route with a
                // green title.
                case 6:
                case 7:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.VISIBLE);
                    holder.shareLayout.setVisibility(View.GONE);
                    if (msgContentType == 7) {
                        String routeName = msg.getTravelNote().getName();
                        holder.noteTitle.setText(routeName);
                        int noteTitleColor = context.getResources().getColor(R.color.base_purple_color);
                        holder.noteTitle.setTextColor(noteTitleColor);
                        String routeCover = msg.getTravelNote().getSmall_img();
                        AsyncImage.displayUrlExact(context, routeCover, holder.noteImage);
                    } else if (msgContentType == 6) {
                        String routeName = msg.getRoute().getName();
                        holder.noteTitle.setText(routeName);
                        int routeTitleColor = context.getResources().getColor(R.color.base_green_color);
                        holder.noteTitle.setTextColor(routeTitleColor);
                        String routeCover = msg.getRoute().getSmall_img();
                        AsyncImage.displayUrlExact(context, routeCover, holder.noteImage);
                    }
                    break;
                // Types 31 to 34 share the share-card layout. Each checks that its object is
                // present before filling the image, title and description, so a missing object
                // leaves the texts as the recycled row had them.
                case 31:
                case 32:
                case 33:
                case 34:
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    // 32 is a shared travel note, 33 a shared party and 31 a shared route, each
                    // with its own type badge.
                    if (msgContentType == 32) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_sharenote);
                        if (msg.getTravelNote() != null) {
                            String cover = msg.getTravelNote().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getTravelNote().getName());
                            holder.shareDesc.setText(msg.getTravelNote().getIntro());
                        }
                    } else if (msgContentType == 33) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_shareparty);
                        if (msg.getParty() != null) {
                            String cover = msg.getParty().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getParty().getName());
                            holder.shareDesc.setText(msg.getParty().getText());
                        }
                    } else if (msgContentType == 31) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_shareroute);
                        if (msg.getRoute() != null) {
                            String cover = msg.getRoute().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getRoute().getName());
                            holder.shareDesc.setText(msg.getRoute().getDescription());
                        }
                    } else if (msgContentType == 34) {
                        // Web content has no badge. The icon is hidden and its bitmap cleared, so
                        // a recycled row does not keep another type's badge.
                        holder.shareTypeIcon.setVisibility(View.GONE);
                        holder.shareTypeIcon.setImageBitmap(null);
                        if (msg.getWebContent() != null) {
                            String cover = msg.getWebContent().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getWebContent().getName());
                            holder.shareDesc.setText(msg.getWebContent().getText());
                        }
                    }
                    break;
            }
        } else {
            // Any message type other than 2 is shown as received from another user, with the other
            // layout that has an unread dot but no retry or progress views.
            ChatItemInHolder holder = null;

            if (convertView == null) {
                holder = new ChatItemInHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message_from_other, parent, false);

                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                holder.avatarFrame = convertView.findViewById(R.id.other_avatar_frame);
                holder.avatar = (ImageView) convertView.findViewById(R.id.other_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.bubble = convertView.findViewById(R.id.other_chat_bubble);
                holder.contentText = (TextView) convertView.findViewById(R.id.other_content_text);
                holder.photo = (ImageView) convertView.findViewById(R.id.other_content_image);
                holder.audioLayout = convertView.findViewById(R.id.other_icon_audio_layout);
                holder.audioIcon = (ImageView) convertView.findViewById(R.id.other_icon_audio);
                holder.audioDuration = (TextView) convertView.findViewById(R.id.other_audio_duration);
                holder.unreadDot = convertView.findViewById(R.id.audio_unread_dot);
                holder.cardLayout = convertView.findViewById(R.id.chat_other_card_layout);
                holder.cardAvatar = (ImageView) convertView.findViewById(R.id.chat_card_avatar);
                holder.cardName = (TextView) convertView.findViewById(R.id.chat_card_name);
                holder.locationLayout = convertView.findViewById(R.id.chat_location_layout);
                holder.locationAddress = (TextView) convertView.findViewById(R.id.chat_location_address);
                holder.emoticonView = (WebView) convertView.findViewById(R.id.emoticon_view);
                holder.emoticonView.setInitialScale(100);
                holder.emoticonView.setBackgroundColor(0);
                holder.noteLayout = convertView.findViewById(R.id.chat_note_layout);
                holder.noteImage = (ImageView) convertView.findViewById(R.id.chat_note_image);
                holder.noteTitle = (TextView) convertView.findViewById(R.id.chat_note_title);
                holder.shareLayout = convertView.findViewById(R.id.chat_share_layout);
                holder.shareImage = (ImageView) convertView.findViewById(R.id.chat_share_image);
                holder.shareTypeIcon = (ImageView) convertView.findViewById(R.id.chat_share_type_icon);
                holder.shareTitle = (TextView) convertView.findViewById(R.id.chat_share_title);
                holder.shareDesc = (TextView) convertView.findViewById(R.id.chat_share_desc);
                convertView.setTag(holder);
            } else {
                holder = (ChatItemInHolder) convertView.getTag();
            }

            // The highlight flag applies to every incoming row at once, not to one message.
            if (highlighted) {
                holder.bubble.setBackgroundResource(R.drawable.chat_me_bubble_highlight);
            } else {
                holder.bubble.setBackgroundResource(R.drawable.chat_others_bubble);
            }

            // The in-holder is passed and the out-holder is null. ChatItemClicker uses this to
            // tell sides apart when a bubble is tapped.
            ChatItemClicker click = new ChatItemClicker(holder, null, msg);
            holder.bubble.setTag(msg);
            holder.bubble.setOnClickListener(click);
            holder.bubble.setOnLongClickListener(click);
            // Avatar and nickname come from the sender stored on the message, so getUser() must be
            // non-null for incoming messages.
            String userTag = msg.getUser().getSmall_img();
            AsyncImage.displayUrl(context, userTag, holder.avatar);
            // The sender is kept on the avatar view, next to the clicker that reports the same
            // user through onHeadClick.
            holder.avatar.setTag(msg.getUser());
            holder.avatar.setOnClickListener(click);
            holder.nickname.setText(msg.getUser().getUsername());

            if (showName) {
                holder.nickname.setVisibility(View.VISIBLE);
            } else {
                holder.nickname.setVisibility(View.GONE);
            }

            if (timeSeparators.contains(position)) {
                String timeText = DateUtil.formatChatTime(context, msg.getTime());
                holder.timeText.setText(timeText);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            switch (msgContentType) {
                default:
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);

                    if (iscontainPreviewEmoticon) {
                        holder.contentText.setVisibility(View.GONE);
                        holder.emoticonView.setVisibility(View.VISIBLE);
                        holder.emoticonView.loadDataWithBaseURL(null, htmlEmoticon, mimeType, encoding, null);
                        holder.emoticonView.setOnLongClickListener(click);
                    } else {
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.emoticonView.setVisibility(View.GONE);
                        holder.emoticonView.loadUrl(blankUrl);
                        holder.contentText.setText(spannable);
                    }
                    break;
                case 2:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    Photo photo = msg.getPhoto();
                    // Received photos load the small image from its URL, unlike sent ones, which
                    // load from a local file.
                    AsyncImage.displayUrlExact(context, photo.getSmall_img(), holder.photo);
                    break;
                case 3:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.VISIBLE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    // Same width rule as for outgoing clips. Here the duration shows whatever the
                    // status is.
                    if (audioLength > 0) {
                        holder.audioDuration.setVisibility(View.VISIBLE);
                        holder.audioDuration.setText(audioLength + "s");
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        if (audioLength >= maxAudioSeconds) {
                            params.width = audioBaseWidth + audioWidthStep * maxAudioSeconds;
                        } else {
                            params.width = audioBaseWidth + audioWidthStep * audioLength;
                        }
                        holder.audioLayout.setLayoutParams(params);
                    } else {
                        holder.audioDuration.setVisibility(View.GONE);
                    }
                    // Status 1 marks an unheard voice message. INVISIBLE, not GONE, keeps the
                    // dot's space so the layout does not shift when it clears.
                    if (msg.getStatus() == 1) {
                        holder.unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        holder.unreadDot.setVisibility(View.INVISIBLE);
                    }

                    // 自动prefetch音频
                    String audioUrl = msg.getAudioUrl();
                    // Each bind of a received voice row asks AsyncAudio to prefetch the clip, so
                    // playback on tap can start from what was fetched.
                    AsyncAudio.getInstance().prefetchAudio(audioUrl);
                    break;
                case 4:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    User card = msg.getCard();
                    AsyncImage.displayUrl(context, card.getSmall_img(), holder.cardAvatar);
                    holder.cardName.setText(card.getUsername());
                    break;
                case 5:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                    String address = msg.getLocation().getAddress();
                    holder.locationAddress.setText(address);
                    break;
                case 6:
                case 7:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.VISIBLE);
                    holder.shareLayout.setVisibility(View.GONE);
                    // Same note and route rendering as the outgoing branch: 7 uses the travel note
                    // with purple, and 6 uses the route with green.
                    if (msgContentType == 7) {
                        String routeName = msg.getTravelNote().getName();
                        holder.noteTitle.setText(routeName);
                        int noteTitleColor = context.getResources().getColor(R.color.base_purple_color);
                        holder.noteTitle.setTextColor(noteTitleColor);
                        String routeCover = msg.getTravelNote().getSmall_img();
                        AsyncImage.displayUrlExact(context, routeCover, holder.noteImage);
                    } else if (msgContentType == 6) {
                        String routeName = msg.getRoute().getName();
                        holder.noteTitle.setText(routeName);
                        int routeTitleColor = context.getResources().getColor(R.color.base_green_color);
                        holder.noteTitle.setTextColor(routeTitleColor);
                        String routeCover = msg.getRoute().getSmall_img();
                        AsyncImage.displayUrlExact(context, routeCover, holder.noteImage);
                    }
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    holder.contentText.setVisibility(View.GONE);
                    holder.photo.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.audioDuration.setVisibility(View.GONE);
                    holder.cardLayout.setVisibility(View.GONE);
                    holder.audioLayout.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.emoticonView.setVisibility(View.GONE);
                    holder.emoticonView.loadUrl(blankUrl);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    // Same share-card filling as the outgoing branch for types 32, 33, 31 and 34.
                    if (msgContentType == 32) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_sharenote);
                        if (msg.getTravelNote() != null) {
                            String cover = msg.getTravelNote().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getTravelNote().getName());
                            holder.shareDesc.setText(msg.getTravelNote().getIntro());
                        }
                    } else if (msgContentType == 33) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_shareparty);
                        if (msg.getParty() != null) {
                            String cover = msg.getParty().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getParty().getName());
                            holder.shareDesc.setText(msg.getParty().getText());
                        }
                    } else if (msgContentType == 31) {
                        holder.shareTypeIcon.setVisibility(View.VISIBLE);
                        holder.shareTypeIcon.setImageResource(R.drawable.bg_icon_shareroute);
                        if (msg.getRoute() != null) {
                            String cover = msg.getRoute().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getRoute().getName());
                            holder.shareDesc.setText(msg.getRoute().getDescription());
                        }
                    } else if (msgContentType == 34) {
                        holder.shareTypeIcon.setVisibility(View.GONE);
                        holder.shareTypeIcon.setImageBitmap(null);
                        if (msg.getWebContent() != null) {
                            String cover = msg.getWebContent().getSmall_img();
                            AsyncImage.displayUrlExact(context, cover, holder.shareImage);
                            holder.shareTitle.setText(msg.getWebContent().getName());
                            holder.shareDesc.setText(msg.getWebContent().getText());
                        }
                    }
                    break;
            }
        }
        // Returns the inflated or reused row, filled in for this position.
        return convertView;
    }

    /**
     * View references for a sent-message row, filled once when the row is inflated. It has the
     * retry button and progress bar but no unread dot.
     */
    private class ChatItemOutHolder {
        public TextView timeText;
        public View avatarFrame;
        public ImageView avatar;
        public TextView nickname;
        public View bubble;
        public TextView contentText;
        public ImageView photo;
        public View audioLayout;
        public ImageView audioIcon;
        public TextView audioDuration;
        public View cardLayout;
        public ImageView cardAvatar;
        public TextView cardName;
        public View locationLayout;
        public TextView locationAddress;
        public WebView emoticonView;
        public View noteLayout;
        public ImageView noteImage;
        public TextView noteTitle;
        public View shareLayout;
        public ImageView shareImage;
        public ImageView shareTypeIcon;
        public TextView shareTitle;
        public TextView shareDesc;
        public Button retryButton;
        public ProgressBar progressBar;
    }

    /**
     * View references for a received-message row. It adds the unread dot for voice clips and has
     * no send-status views.
     */
    private static class ChatItemInHolder {
        public TextView timeText;
        public View avatarFrame;
        public ImageView avatar;
        public TextView nickname;
        public View bubble;
        public TextView contentText;
        public ImageView photo;
        public View audioLayout;
        public ImageView audioIcon;
        public TextView audioDuration;
        public View unreadDot;
        public View cardLayout;
        public ImageView cardAvatar;
        public TextView cardName;
        public View locationLayout;
        public TextView locationAddress;
        public WebView emoticonView;
        public View noteLayout;
        public ImageView noteImage;
        public TextView noteTitle;
        public View shareLayout;
        public ImageView shareImage;
        public ImageView shareTypeIcon;
        public TextView shareTitle;
        public TextView shareDesc;
    }

    /**
     * Handles both clicks and long clicks for one bound row. Exactly one of the two holders is
     * non-null, and that tells which side the row is on. The message is the one bound when the
     * clicker was made.
     */
    private class ChatItemClicker implements View.OnClickListener, View.OnLongClickListener {
        private ChatItemInHolder inHolder = null;
        private ChatItemOutHolder outHolder = null;
        private ChatMsg message = null;

        /**
         * Pass the in-holder for received rows or the out-holder for sent rows, with the other
         * null.
         */
        public ChatItemClicker(ChatItemInHolder inHolder,
                               ChatItemOutHolder outHolder, ChatMsg msg) {
            this.inHolder = inHolder;
            this.outHolder = outHolder;
            this.message = msg;
        }

        /**
         * Dispatches on the id of the clicked view. Because the two layouts use different ids for
         * avatar and bubble, one handler serves both sides.
         */
        @Override
        public void onClick(View v) {
            // With no listener every click is ignored, including retry.
            if (listener != null) {
                switch (v.getId()) {
                    // The own avatar needs no user object, because the listener knows the current
                    // user.
                    case R.id.from_me_avatar:
                        listener.onSelfAvatarClick();
                        break;
                    // Reports the sender of this message through the HeadClickListener method
                    // inherited by ChatItemListener.
                    case R.id.other_avatar:
                        User data = message.getUser();
                        listener.onHeadClick(data);
                        break;
                    // The retry button gets this listener only while the message has status 3.
                    case R.id.retry_button:
                        listener.onResendClick(message);
                        break;
                    // 接收方与发送方的气泡共用处理, 通过holder区分
                    case R.id.other_chat_bubble:
                    case R.id.from_me_chat_bubble:
                        // Bubble taps dispatch on content type. Text and unknown types match no
                        // branch and do nothing on a single tap.
                        int contentType = message.getContentType();
                        // Voice: sets the send or receive animation drawable on the icon before
                        // handing it to the listener. A received clip is passed as the message and
                        // a sent one as its local file path.
                        if (contentType == 3) {
                            if (inHolder != null) {
                                inHolder.audioIcon.setBackgroundResource(R.drawable.anim_msg_voice_receive);
                                listener.playAudio(message, inHolder.audioIcon);
                            } else if (outHolder != null) {
                                outHolder.audioIcon.setBackgroundResource(R.drawable.anim_msg_voice_send);
                                String audioPath = message.getPath();
                                listener.playAudio(audioPath, outHolder.audioIcon);
                            }
                        } else if (contentType == 2) {
                            if (inHolder != null) {
                                listener.onPhotoClick(message.getPhoto());
                            } else if (outHolder != null) {
                                listener.onImagePathClick(message.getPath());
                            }
                        } else if (contentType == 4) {
                            User card = message.getCard();
                            listener.onCardClick(card);
                        } else if (contentType == 5) {
                            Location location = message.getLocation();
                            listener.onLocationClick(location);
                        } else if (contentType == 6) {
                            Route route = message.getRoute();
                            listener.onRouteClick(route);
                        } else if (contentType == 7) {
                            listener.onNoteClick(message.getTravelNote());
                        } else if (contentType == 32) {
                            listener.onNoteLongClick(message.getTravelNote());
                        } else if (contentType == 33) {
                            Party party = message.getParty();
                            listener.onPartyClick(party);
                        } else if (contentType == 31) {
                            listener.onRouteLongClick(message.getRoute());
                        } else if (contentType == 34) {
                            WebContent webContent = message.getWebContent();
                            listener.onWebContentClick(webContent);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Any long press on the emoticon view or either bubble reports the whole message. Other
         * views are ignored.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.emoticon_view:
                    case R.id.other_chat_bubble:
                    case R.id.from_me_chat_bubble:
                        listener.onMessageLongClick(message);
                        break;
                    default:
                        break;
                }
            }
            // Returning false means the long press is not reported as consumed to the view.
            return false;
        }
    }

    /**
     * Callbacks the hosting screen implements to act on row taps. It extends HeadClickListener,
     * which provides onHeadClick for other users' avatars.
     */
    public interface ChatItemListener extends HeadClickListener {

        /**
         * Long press on a bubble or an animated emoticon, for any content type.
         */
        void onMessageLongClick(ChatMsg msg);

        /**
         * Tap on the retry button of an outgoing message in status 3.
         */
        void onResendClick(ChatMsg msg);

        void onSelfAvatarClick();

        /**
         * Tap on a sent photo, given as its local file path.
         */
        void onImagePathClick(String imagePath);

        /**
         * Tap on a received photo.
         */
        void onPhotoClick(Photo photo);

        /**
         * Tap on a received voice bubble. The icon already has the receive animation set as its
         * background.
         */
        void playAudio(ChatMsg msg, ImageView audioIcon);

        /**
         * Tap on a sent voice bubble, with the clip's local path. The icon already has the send
         * animation set as its background.
         */
        void playAudio(String audioPath, ImageView audioIcon);

        /**
         * Tap on a contact card (content type 4).
         */
        void onCardClick(User card);

        /**
         * Tap on a location message (content type 5).
         */
        void onLocationClick(Location location);

        /**
         * Tap on a route card (content type 6).
         */
        void onRouteClick(Route route);

        /**
         * Tap on a travel note card (content type 7).
         */
        void onNoteClick(SimpleNote note);

        /**
         * Tap on a shared route (content type 31).
         */
        void onRouteLongClick(Route route);

        /**
         * Tap on a shared travel note (content type 32).
         */
        void onNoteLongClick(SimpleNote note);

        /**
         * Tap on a shared party (content type 33).
         */
        void onPartyClick(Party party);

        /**
         * Tap on shared web content (content type 34).
         */
        void onWebContentClick(WebContent webContent);

    }

    /**
     * Recomputes which positions get a time label, then lets ListView rebind rows. The order
     * matters, because getView reads timeSeparators during the rebind that super triggers.
     */
    @Override
    public void notifyDataSetChanged() {
        // Cleared first, so positions from an older list never carry over after inserts or
        // removals.
        timeSeparators.clear();

        if (messages != null && !messages.isEmpty()) {
            // The first message always gets a label and becomes the reference time for the gaps.
            long lastTime = messages.getFirst().getTime();
            timeSeparators.add(0);

            for (int i = 1, n = messages.size(); i < n; i++) {
                ChatMsg msg = messages.get(i);
                long time = msg.getTime();

                // A gap is measured from the last labelled message, not the one just before. For
                // example, times at 0, 10, 35, 50 and 70 minutes label positions 0, 2 and 4: 35 −
                // 0 ≥ 30, 50 − 35 < 30, and 70 − 35 ≥ 30.
                if (time - lastTime >= timeGapMillis) {
                    timeSeparators.add(i);
                    lastTime = time;
                }
            }
        }

        // Tells the attached ListView to redraw, and that calls getView again for the visible
        // rows.
        super.notifyDataSetChanged();
    }
}
