/*
 * Stand-in for Facebook's LikeView (sign-in and social services are not rebuilt here): a plain
 * text view that shows a Like label for the page it is given.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LikeView extends TextView {
    public enum ObjectType { PAGE }

    public enum AuxiliaryViewPosition { INLINE }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Like");
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        setContentDescription(objectId);
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }
}
