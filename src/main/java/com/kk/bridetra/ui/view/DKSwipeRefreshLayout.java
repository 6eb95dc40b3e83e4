/*
 * Records where each gesture starts. Once horizontal movement passes the touch slop and exceeds
 * vertical movement, it stops intercepting for the rest of that gesture, so a horizontally
 * scrolling child keeps the events. In every other case the decision is left to
 * SwipeRefreshLayout.
 */
package com.kk.bridetra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 使用该刷新控件的目的在于处理SwipeRefreshLayout与ViewPager
 * 手势相冲突的问题。
 */
public class DKSwipeRefreshLayout extends SwipeRefreshLayout
{
   /**
    * Position of the current gesture's ACTION_DOWN, used as the reference for every move.
    */
   private float downY, downX;
   private final int touchSlop;//判定为拖动的阈值
   /**
    * Set true once the current gesture has been judged horizontal; while it is true, moves return
    * false.
    */
   private boolean intercepting;

   public DKSwipeRefreshLayout(@NonNull final Context context)
   {
      super(context);
      // Distance in pixels, scaled for the display, below which movement is not yet treated as a
      // drag.
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
   }

   public DKSwipeRefreshLayout(@NonNull final Context context,
                               @Nullable final AttributeSet attrs)
   {
      super(context, attrs);
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
   }

   @Override
   public boolean onInterceptTouchEvent(final MotionEvent e)
   {
      switch (e.getAction())
      {
         case MotionEvent.ACTION_DOWN:// 记录按下时的位置，并还原状态
            downY = e.getY();
            downX = e.getX();
            intercepting = false;// 必须还原
            break;
         case MotionEvent.ACTION_CANCEL:// 拦截ACTION_CANCEL事件，做还原恢复
         case MotionEvent.ACTION_UP:// 拦截ACTION_UP事件，一般用于还原恢复
            intercepting = false;
            break;
         case MotionEvent.ACTION_MOVE:// 拦截ACTION_MOVE事件，根据滑动方向判断是否需要拦截
            // Once a gesture is judged horizontal, later moves skip both the check and super, so
            // refresh cannot take over mid-gesture.
            if (intercepting) return false;
            // 只关注本次与按下时之间的变化量
            float currentY = e.getY();
            float currentX = e.getX();
            float dx = Math.abs(currentX - downX);
            float dy = Math.abs(currentY - downY);
            // 水平滑动距离超过阈值且大于垂直滑动距离时，不拦截，交给子View处理
            if (dx > touchSlop && dx > dy)
            {
               intercepting = true;
               return false;
            }
            break;
         default:
            break;
      }
      // Down, up, cancel and vertical or small moves still reach SwipeRefreshLayout, which keeps
      // its own state for pull-to-refresh.
      return super.onInterceptTouchEvent(e);
   }
}
