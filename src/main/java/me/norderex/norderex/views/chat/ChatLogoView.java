/*
 * A BaseRelativeLayout subclass with only the three standard view constructors; each passes its
 * arguments to the base class and keeps the given context in mContext.
 */
package me.norderex.norderex.views.chat;

import android.content.Context;
import android.util.AttributeSet;

import me.norderex.norderex.base.BaseRelativeLayout;

public class ChatLogoView extends BaseRelativeLayout {
    private Context mContext;

    public ChatLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public ChatLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChatLogoView(Context context) {
        super(context);
        mContext = context;
    }
}
