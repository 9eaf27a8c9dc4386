/*
 * Shows a help screen. Its footer renders a fixed HTML bullet list through Html.fromHtml with a
 * custom list tag handler, then swaps every URLSpan in the result for a LinkCallbackSpan, so that
 * a link tap reaches a local callback instead of the default URL handling. The callback opens a
 * share chooser for URLs containing "invite" and the settings screen for URLs containing
 * "settings". SpanReplacer and UrlSpanConverter do the span swap. ListTagHandler keeps a stack of
 * open lists and puts a zero-width mark at each item's start, so that the closing tag can spread
 * indent and bullet spans over the item's text. The "understood" view moves on to banter creation.
 */
package com.dorvatec.footballfan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HelpBanterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpbanter);
        // Each li is followed by a br. Where ListTagHandler handles the items, finishItem has
        // already ended the item with a newline, so the br's newline leaves a blank line between
        // items.
        StringBuilder goalHighlights = new StringBuilder("<ul>")
                .append("<li> Create a Banter Room between one of your favourite teams and an opposition team.</li>")
                .append("<br />")
                .append("<li> We then send an instant invitation globally to interested fans of teams involved to join your Banter Room.</li>")
                .append("<br />")
                .append("<li> We never reveal the identity of fans in a Banter Room unless they are already in your phone address book.</li>")
                .append("<br />")
                .append("<li> Fans can share messages, pictures or videos with other like-minded fans in a Banter Room.</li>")
                .append("<br />")
                .append("<li> Most importantly, enjoy banters in a good sportsman spirit and keep your Banter Room funny.</li>")
                .append("<br />");

        TextView footer = (TextView)findViewById(R.id.footer);
        Spanned sp;
        // The four-argument overload and FROM_HTML_MODE_LEGACY exist only from API 24 (N). Older
        // devices use the three-argument overload, which takes the same tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LinkMovementMethod is what forwards taps on ClickableSpans to their onClick, so both
            // branches must set it or the link callback never fires.
            footer.setMovementMethod(LinkMovementMethod.getInstance());
            sp = Html.fromHtml(goalHighlights.toString(), Html.FROM_HTML_MODE_LEGACY, null, new ListTagHandler());
        } else {
            footer.setMovementMethod(LinkMovementMethod.getInstance());
            sp = Html.fromHtml(goalHighlights.toString(), null, new ListTagHandler());
        }
        footer.setText(sp);

        // Reads the rendered text back and replaces it with a new SpannableString in which each
        // URLSpan has become a LinkCallbackSpan over the same range.
        footer.setText(SpanReplacer.replaceSpans((Spanned) footer.getText(), URLSpan.class, new UrlSpanConverter(), new LinkCallbackSpan.LinkCallback() {
            @Override
            public void onLinkClick(String url) {
                // A null URL does nothing, and so does a URL containing neither keyword.
                if(url!=null){
                    // "invite" is tested first, so a URL containing both "invite" and "settings"
                    // opens the share chooser.
                    if(url.contains("invite")){
                        Intent i_share = new Intent(Intent.ACTION_SEND);
                        i_share.setType("text/plain");
                        i_share.putExtra(Intent.EXTRA_SUBJECT, "Invite Friends on Football Fan");
                        i_share.putExtra(Intent.EXTRA_TEXT, "Check out this cool app called \"Football Fan\". I use it for Football banters, post my Football stories, find fans nearby, Football news from around the world, chats, group chats and share messages, pictures and videos with Fans of Football teams worldwide.\n\nGet it free for your iPhone at: \nhttps://itunes.apple.com/us/app/football-fan/id1335286217?ls=1&mt=8\nGet it free for your Android phone at: \nhttps://play.google.com/store/apps/details?id=com.dorvatec.footballfan");
                        // The chooser makes the user pick the receiving app each time and shows a
                        // title from resources.
                        startActivity(Intent.createChooser(i_share, getResources().getString(R.string.pick_image_intent_chooser_title)));
                    }
                    else if(url.contains("settings")){
                        Intent i_settings = new Intent(HelpBanterActivity.this, SettingActivity.class);
                        startActivity(i_settings);
                    }
                }
            }
        }));


        TextView understood = (TextView)findViewById(R.id.understood);
        understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_creatbanter = new Intent(HelpBanterActivity.this, CreateNewBanter.class);
                startActivity(i_creatbanter);
                // Finishing after starting CreateNewBanter means Back from that screen does not
                // return here.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home/up item is handled here; it closes the screen. Every other item
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Generic span swapper. It works on a new SpannableString built from the input and returns it,
     * replacing each span of sourceType with the converter's result over the same range.
     */
    public static class SpanReplacer
    {
        public static <A extends CharacterStyle, B extends CharacterStyle>
        Spannable replaceSpans(Spanned spanned, Class<A> sourceType,
                               SpanConverter<A, B> converter, LinkCallbackSpan.LinkCallback linkCallback)
        {
            SpannableString spannableString = new SpannableString(spanned);
            int spanLength = spannableString.length();
            // The spans are collected once before the loop, so spans added inside the loop are not
            // visited again.
            A[] spans = spannableString.getSpans(0, spanLength, sourceType);

            for (A span : spans)
            {
                // Need these for creating the new span:
                int spanStart = spannableString.getSpanStart(span);
                int spanEnd = spannableString.getSpanEnd(span);
                int spanFlags = spannableString.getSpanFlags(span);

                // The old span is removed before its replacement is set, so the range never
                // carries both. The original start, end and flags are reused: a URLSpan over 5..12
                // becomes a LinkCallbackSpan over 5..12 with the same edge behaviour.
                spannableString.removeSpan(span);
                spannableString.setSpan(converter.convert(span, linkCallback),
                        spanStart, spanEnd, spanFlags);
            }
            return spannableString;
        }

        // Convert one span type to another
        public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle>
        {
            /**
             * Gets each source span and the link callback, and returns the span that takes its
             * place.
             */
            B convert(A span, LinkCallbackSpan.LinkCallback linkCallback);
        }

    }

    /**
     * Keeps only the URL string from the URLSpan and pairs it with the callback.
     */
    class UrlSpanConverter implements SpanReplacer.SpanConverter<URLSpan, LinkCallbackSpan>
    {
        @Override
        public LinkCallbackSpan convert(URLSpan span, LinkCallbackSpan.LinkCallback callback)
        {
            return new LinkCallbackSpan(span.getURL(), callback);
        }
    }

    /**
     * Clickable span that holds a URL and reports taps on it to a LinkCallback.
     */
    public static class LinkCallbackSpan extends ClickableSpan {

        public interface LinkCallback {
            public void onLinkClick(String url);
        }

        private String url;
        private LinkCallback callback;

        public LinkCallbackSpan(String url, LinkCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onClick(View view) {
            // With a null callback, a tap is ignored.
            if (callback != null) {
                callback.onLinkClick(url);
            }
        }
    }


    /**
     * Html tag handler for ul, ol and li. Other tags pass through untouched.
     */
    class ListTagHandler implements Html.TagHandler {
        /**
         * Never drawn. It is only used to measure one bullet's leading margin when a nested bullet
         * list works out its gap.
         */
        private final BulletSpan bulletSpan = new BulletSpan(10);
        // List tags can be nested, so keep a stack of list items
        private final Stack<ListItemBase> listStack = new Stack<>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // An li must sit inside a ul or ol. Outside one, peek on the empty stack throws
            // EmptyStackException.
            if("ul".equalsIgnoreCase(tag)) {
                if (opening) {
                    listStack.push(new BulletListItem());
                } else {
                    listStack.pop();
                }
            } else if("ol".equalsIgnoreCase(tag)) {
                if (opening) {
                    listStack.push(new OrderedListItem());
                } else {
                    listStack.pop();
                }
            } else if("li".equalsIgnoreCase(tag)){
                if(opening){
                    listStack.peek().start(output);
                } else {
                    // The stack size is the nesting depth: 1 for a top-level list, 2 for a list
                    // inside it, and so on.
                    listStack.peek().finishItem(output, listStack.size());
                }
            }
        }

        /**
         * The item object itself is set as a zero-width mark at the item's start. finishItem finds
         * that mark and spans from it to the end.
         */
        private abstract class ListItemBase {
            /**
             * Takes the last ListItemBase span that getSpans returns over the whole text, or null
             * if there is none.
             */
            private ListItemBase findLastItem(Spanned spanned) {
                final ListItemBase[] spans = spanned.getSpans(0, spanned.length(), ListItemBase.class);
                if (spans.length != 0) {
                    return spans[spans.length - 1];
                } else {
                    return null;
                }
            }
            public void start(Editable output) {
                // A newline is added only when there is text and it does not already end in one.
                // An item at the very start of the output gets none.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                final int len = output.length();
                // One mark object exists per list, so setting it again for the next item moves the
                // existing mark instead of adding a second one. As a zero-width MARK_MARK span, it
                // stays in front of the text appended after it.
                output.setSpan(this, len ,len, Spanned.SPAN_MARK_MARK);
            }
            public final void finishItem(Editable output, int listStackSize) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                final Object [] spans = createSpans(output, listStackSize);
                final int len = output.length();

                // find the mark of the last started list item
                final ListItemBase lastMark = findLastItem(output);
                // The mark's position is the item's start. Removing the mark keeps findLastItem
                // from picking it up again later.
                final int where = output.getSpanStart(lastMark);
                output.removeSpan(lastMark);

                // If nothing was written since the mark (where == len), the item is empty and gets
                // no spans.
                if (where != len) {
                    for (Object span : spans) {
                        // EXCLUSIVE_EXCLUSIVE keeps text appended after the item from being pulled
                        // into its indent or bullet.
                        output.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            protected abstract Object [] createSpans(Editable output, int listStackSize);
        }

        private class BulletListItem extends ListItemBase {
            // multiply leadingMargin by some constant for different indent between sublists.
            private final int sublistMultiplicity = 20;
            private final int baseBulletLeadingMargin = 10;

            @Override
            protected Object [] createSpans(Editable output, int listStackSize) {
                // At depth 1 the bullet gap is 10. At depth 2 it is 10 minus the measured bullet
                // margin. At depth 3 it is 10 minus that margin minus 20.
                int leadingMargin = baseBulletLeadingMargin;
                if (listStackSize > 1) {
                    final int parentLeadingMargin = bulletSpan.getLeadingMargin(true);
                    leadingMargin = baseBulletLeadingMargin - parentLeadingMargin;

                    // For level more than 2
                    if (listStackSize > 2) {
                        leadingMargin -= (listStackSize - 2) * sublistMultiplicity;
                    }
                }
                // The block indent is (depth - 1) * 20: 0 at depth 1, 20 at depth 2, 40 at depth
                // 3.
                return new Object [] {
                        new LeadingMarginSpan.Standard((listStackSize - 1) * sublistMultiplicity),
                        new BulletSpan(leadingMargin)};
            }
        }

        private class OrderedListItem extends ListItemBase {
            private final int sublistMultiplicity = 20;
            public OrderedListItem() {
                // Numbering starts at 1 for every new ol.
                this(1);
            }
            public OrderedListItem(int startNumber) {
                itemNumber = startNumber;
            }
            private int itemNumber;

            @Override
            public void start(Editable output) {
                super.start(output);
                // The number is appended after the mark, so it falls inside the item's span.
                // Post-increment gives the next item the next number: 1, 2, 3.
                output.append(Integer.toString(itemNumber++)).append(". ");
            }

            @Override
            protected Object [] createSpans(Editable output, int listStackSize) {
                // Decrease the sublist multiplicity
                int levelMargin = (listStackSize - 1) * sublistMultiplicity;
                // At depth 1 the margin stays 0. At depth 2 it is 20 - 0 = 20, and at depth 3 it
                // is 40 - 20 = 20, so any nested ordered list gets 20.
                if (listStackSize - 2 >= 0) {
                    levelMargin -= (listStackSize - 2) * sublistMultiplicity;
                }
                return new Object [] {
                        new LeadingMarginSpan.Standard(levelMargin)};
            }
        }
    }
}
