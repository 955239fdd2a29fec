/*
 * Link movement for TextViews that recolors a touched ClickableSpan, runs its onClick on release,
 * and clears the text selection so links do not stay highlighted.
 */
package com.jalnenor.statement;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SaLinkMovementMethod extends LinkMovementMethod {
    private static LinkMovementMethod sInstance;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new SaLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN||
                action == MotionEvent.ACTION_MOVE) {
            // Turns the touch point into a character offset: subtract the total padding, add the
            // scroll, then ask the layout for the line at y and the offset nearest x. For example,
            // x 50 with padding 10 and scrollX 0 gives 40.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off,ClickableSpan.class);

            if (link.length != 0) {
                // Only the first span at the offset is used. Down paints the link blue and selects
                // its range; move keeps it blue but drops the selection; up runs onClick and
                // paints a fixed color. Each case adds a new color span over the link.
                switch (action){
                    case MotionEvent.ACTION_UP:
                        link[0].onClick(textView);
                        //防止选择变色
                        buffer.setSpan(new ForegroundColorSpan(Color.parseColor("#437DE2")), buffer.getSpanStart(link[0]) , buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.removeSelection(buffer);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        buffer.setSpan(new ForegroundColorSpan(Color.BLUE), buffer.getSpanStart(link[0]) , buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        buffer.setSpan(new ForegroundColorSpan(Color.BLUE), buffer.getSpanStart(link[0]) , buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Selection.removeSelection(buffer);
                        break;
                }
                // Returning true consumes touches on a link. Off a link the selection is cleared
                // and false is returned, and other actions such as cancel also get false without
                // calling the superclass.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

}
