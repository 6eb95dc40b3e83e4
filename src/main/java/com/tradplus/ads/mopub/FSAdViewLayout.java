/*
 * Lays out a native ad inside a RelativeLayout from a map of named layout elements, each giving a
 * position, size, text size, color and grid flags. Text is measured with Paint, and the wrapping
 * methods cut the title, and optionally the body, into lines that fit beside the element stored
 * under a caller-given key, returning them in a map keyed "title" and "text". The two overlap
 * checks return either the key "calltoaction" or null. The bind methods place the held child views
 * through placeView, shifting them by deltaX and deltaY, then style them; the line-based variants
 * add one TextView per precomputed line. placeView keeps coverState across calls, so a cover image
 * must be placed before row-two elements for them to move with it.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Child views are built by the constructor and can be swapped through the setters before binding.
 * None is attached to this layout until a bind method places it through placeView, and each can be
 * attached only once because addView rejects a view that already has a parent.
 */
public class FSAdViewLayout extends RelativeLayout {
    /**
     * 0 until placeView places an element named coverImage, then 1, 2 or 3 for a cover in row 1,
     * row 2 or any other row. Nothing in this class resets it, so the value carries into every
     * later placeView call on the same instance.
     */
    public int coverState = 0;
    /**
     * Held weakly; the two line-binding methods read it to build new TextViews and return without
     * binding anything once it has been cleared.
     */
    private WeakReference<Context> contextRef;
    public TextView titleView, callToActionText, bodyView;
    public Button callToActionBtn;
    public ImageView iconView, mediaView, logoView, labelView;
    /**
     * Set to true only by setNativeAdCallToActionBtn, and nothing in this class sets it back to
     * false.
     */
    public boolean hasCallToActionBtn = false;
    /**
     * Vertical LinearLayout that the bind methods attach inside titleContainer; it stacks the
     * title views and, in bindAdViewsWithLines, the body line views under them.
     */
    private LinearLayout textContainer;
    /**
     * Placed at the title element's rectangle by every bind method, then switched to wrap its
     * content while keeping the title's margins.
     */
    private RelativeLayout titleContainer;

    /**
     * Each shorter constructor delegates to the three-argument one, so initViews runs exactly once
     * per instance whichever constructor is used.
     */
    public FSAdViewLayout(Context context) {
        this(context, null);
    }

    public FSAdViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FSAdViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a weak reference is kept; initViews below uses the strong parameter directly, so
        // the default views are always built from the given context.
        contextRef = new WeakReference<>(context);
        initViews(context);
    }

    /**
     * Builds the default child views from the given context. Nothing is added to a parent here,
     * and colors and text sizes are applied only when a bind method runs, from the matching
     * element.
     */
    private void initViews(Context context) {
        titleView = new TextView(context);
        bodyView = new TextView(context);
        callToActionText = new TextView(context);
        callToActionBtn = new Button(context);
        textContainer = new LinearLayout(context);
        // Vertical so every line view added later stacks directly under the previous one.
        textContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer = new RelativeLayout(context);
        iconView = new ImageView(context);
        mediaView = new ImageView(context);
        // FIT_XY stretches the image to fill the view bounds in both directions, ignoring its
        // aspect ratio.
        mediaView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView = new ImageView(context);
        labelView = new ImageView(context);
        // The default body view shows at most two lines and ends longer text with an ellipsis.
        // setNativeAdBody replaces the view, and these two settings go with the old one.
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Sums each character's advance width, rounding each one up on its own, so the total can
     * exceed the unrounded sum: widths 10.2, 10.2 and 10.2 give 11 + 11 + 11 = 33 instead of 30.6.
     * A null or empty string returns 0 without touching paint.
     */
    public int measureTextWidth(Paint paint, String str) {
        int width = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            // getTextWidths writes one entry per char, so the array is sized to str.length().
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
    }

    /**
     * Estimates how many lines the title text needs, measuring with the title element's text size.
     * It returns 0 when there is no title element or when any step throws, for example an empty
     * text, since getTextBounds over the first character then throws IndexOutOfBoundsException.
     */
    public int countTextLines(Map<String, AdLayout.Element> elements, String text, float scale) {
        int textLines;
        try {
            // With a title but no text element the estimate comes from width alone; with both, it
            // is also capped by the vertical gap between the title top and the text top.
            if (elements.get("title") == null || elements.get("text") == null) {
                if (elements.get("title") == null) {
                    return 0;
                } else {
                    double titleX = elements.get("title").x;
                    double titleY = elements.get("title").y;
                    double titleW = elements.get("title").width;
                    double titleTextHeight = elements.get("title").height;
                    Paint paint = new Paint();
                    paint.setTextSize(elements.get("title").textSize);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    float fontHeight = fm.bottom - fm.top;
                    Rect rect = new Rect();
                    paint.getTextBounds(text, 0, 1, rect);
                    int textPt = measureTextWidth(paint, text);
                    // Scaled width divided by title width, floored, plus one: a width of 250 at
                    // scale 2 gives 500, and 500 / 200 = 2.5 floors to 2, so 3 lines. An exact
                    // multiple also gains the extra line, since 400 / 200 + 1 = 3.
                    return (int) ((int) (textPt * scale) / titleW) + 1;
                }
            } else {
                double titleX = elements.get("title").x;
                double titleY = elements.get("title").y;
                double titleW = elements.get("title").width;
                double titleTextHeight = elements.get("title").height;
                double textX = elements.get("text").x;
                double textY = elements.get("text").y;
                double textW = elements.get("text").width;
                double textTextHeight = elements.get("text").height;
                Paint paint = new Paint();
                paint.setTextSize(elements.get("title").textSize);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float fontHeight = fm.bottom - fm.top;
                Rect rect = new Rect();
                paint.getTextBounds(text, 0, 1, rect);
                int textPt = measureTextWidth(paint, text);
                // Same width estimate as the title-only case: how many title-wide lines the scaled
                // text fills, plus one.
                int widthLines = (int) ((int) (textPt * scale) / titleW) + 1;
                // Counts scaled title line heights that fit between the title top and the text
                // top, floored: a gap of 90 with a line height of 40 gives 2.
                int spaceLines = (int) ((textY - titleY) / (int) (fontHeight * scale));
                // A gap smaller than one line still counts as one line, so the result is never 0
                // here.
                if (spaceLines == 0) {
                    spaceLines = 1;
                }
                // The smaller estimate wins, so the title never claims more lines than the gap
                // allows: with the examples above, min(3, 2) = 2.
                if (spaceLines < widthLines) {
                    textLines = spaceLines;
                } else {
                    textLines = widthLines;
                }
            }
            return textLines;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns "calltoaction" only when calltoaction, title and text all exist and the
     * call-to-action box lies to the right of both text blocks, overlaps vertically the span from
     * the title top to the text bottom, and the text starts within 1.5 title heights of the title
     * top at exactly the title's x. Every other case, including any exception, returns null.
     */
    public String findOverlapKey(Map<String, AdLayout.Element> elements) {
        try {
            if (elements.get("calltoaction") != null && elements.get("title") != null && elements.get("text") != null) {
                double ctaX = elements.get("calltoaction").x;
                double ctaY = elements.get("calltoaction").y;
                double ctaW = elements.get("calltoaction").width;
                double ctaH = elements.get("calltoaction").height;
                double titleX = elements.get("title").x;
                double titleY = elements.get("title").y;
                double titleW = elements.get("title").width;
                double titleH = elements.get("title").height;
                double textX = elements.get("text").x;
                double textY = elements.get("text").y;
                double textW = elements.get("text").width;
                double textH = elements.get("text").height;
                // Example: title at (20, 50) with height 30, text at (20, 80) with height 40,
                // call-to-action at x 300, y 60, height 50. Its bottom 110 is below 50, its top 60
                // is above the text bottom 120, and the text top 80 is under 50 + 45 = 95, so the
                // key is returned.
                if (ctaX > titleX && ctaX > textX && ctaY + ctaH > titleY && ctaY < textY + textH && textY < titleY + (titleH * 1.5d) && textX == titleX) {
                    return "calltoaction";
                }
            }
            if (elements.get("icon") != null && elements.get("title") != null) {
                elements.get("text");
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Splits the title and body texts into lines that fit beside the element stored under ctaKey.
    public HashMap<String, ArrayList<String>> wrapTitleAndText(Map<String, AdLayout.Element> elements, String ctaKey, String titleText, String bodyText, float scale) {
        // Reads the geometry of the element under ctaKey, the title and the text. A missing
        // element makes the lookup throw and the catch returns null. Measured widths are
        // multiplied by scale before every comparison with element sizes and positions, so the
        // elements are given in scaled units.
        try {
            // Ends up holding "title" and, when the title leaves room, "text", each listing its
            // lines in display order; a key stays absent when no branch below stored it.
            HashMap<String, ArrayList<String>> dict = new HashMap<>();
            double ctaX = elements.get(ctaKey).x;
            double ctaY = elements.get(ctaKey).y;
            double ctaW = elements.get(ctaKey).width;
            double ctaH = elements.get(ctaKey).height;
            double titleX = elements.get("title").x;
            double titleY = elements.get("title").y;
            double titleW = elements.get("title").width;
            double titleH = elements.get("title").height;
            double textX = elements.get("text").x;
            double textY = elements.get("text").y;
            double textW = elements.get("text").width;
            double textH = elements.get("text").height;
            Paint paint = new Paint();
            // Title width and title line height both come from the title element's text size; the
            // body is measured later with its own paint and size.
            paint.setTextSize(elements.get("title").textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float fontHeight = fm.bottom - fm.top;
            Rect rect = new Rect();
            // This throws for an empty title, so an empty title ends in the catch and the method
            // returns null.
            paint.getTextBounds(titleText, 0, 1, rect);
            int textPt = measureTextWidth(paint, titleText);
            // Scaled title width, truncated to int, only picks how many lines are needed; the
            // split loops below accumulate the unrounded per-character widths instead, so the two
            // can disagree near a limit.
            int titlePt = (int) (textPt * scale);
            int titleLineHeight = (int) (fontHeight * scale);
            // Where the first title line ends: titleY 50 with a scaled line height of 40 gives 90.
            double titleBottom = titleLineHeight + titleY;
            // 1 or 2: the title leaves room for the body text, 3: it does not, 0: no split point was found
            int titleLines;
            // 1: the element starts below the first title line, 2: it ends above the second one, 3: otherwise
            int layout;
            // Layout 1: the element starts below the first title line, so the first line may run
            // to the element's right edge while each later line gets titleW.
            if (ctaY > titleBottom) {
                // Width from the title's left edge to the element's right edge: titleX 20, ctaX
                // 300 and ctaW 100 give 380.
                double firstLineW = ctaX + ctaW - titleX;
                // A title narrower than that first line is kept whole as one line.
                if (titlePt < firstLineW) {
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(titleText);
                    dict.put("title", lines);
                    titleLines = 1;
                } else if (titlePt < firstLineW + titleW) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        // The overflowing character i starts the second line, so the first holds
                        // characters 0 to i - 1. If no character crosses the limit, titleLines
                        // stays 0, no title entry is stored, and no body branch runs.
                        if (lineWidth * scale > firstLineW) {
                            lines.add(titleText.substring(0, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 2;
                            break;
                        }
                    }
                } else if (titlePt < firstLineW + titleW * 2) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        // count is the number of breaks made so far and preIndex is where the
                        // current line starts; each break moves both forward.
                        if (count == 0 && lineWidth * scale > firstLineW) {
                            lines.add(titleText.substring(0, i));
                            count += 1;
                            preIndex = i;
                        } else if (count == 1 && lineWidth * scale > firstLineW + titleW) {
                            lines.add(titleText.substring(preIndex, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        }
                    }
                } else {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        // A matched break falls through to the shared count and preIndex update
                        // below; characters that cross no limit hit continue and skip it, so only
                        // one break is taken per limit.
                        if (count == 0 && lineWidth * scale > firstLineW) {
                            lines.add(titleText.substring(0, i));
                        } else if (count == 1 && lineWidth * scale > firstLineW + titleW) {
                            lines.add(titleText.substring(preIndex, i));
                        } else if (count == 2 && lineWidth * scale > firstLineW + titleW * 2) {
                            // Dropping three characters leaves room for the ellipsis. The third
                            // line must reach at least three characters before overflowing,
                            // otherwise substring throws and the whole method returns null.
                            lines.add(titleText.substring(preIndex, i - 3) + "...");
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        } else {
                            continue;
                        }
                        count += 1;
                        preIndex = i;
                    }
                }
                // Selects the body branch that matches this title arrangement.
                layout = 1;
            } else if (ctaY + ctaH < titleLineHeight * 2 + titleY) {
                // Same four cases as layout 1 in a different order of widths: one line below
                // titleW, two below 2 * titleW, three below 2 * titleW plus the right-edge width,
                // and a truncated third line beyond that.
                if (titlePt < titleW) {
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(titleText);
                    dict.put("title", lines);
                    titleLines = 1;
                } else if (titlePt < titleW * 2) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 2;
                            break;
                        }
                    }
                } else if (titlePt < titleW * 2 + ctaX + ctaW - titleX) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                            count += 1;
                            preIndex = i;
                        } else if (count == 1 && lineWidth * scale > titleW * 2) {
                            lines.add(titleText.substring(preIndex, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        }
                    }
                } else {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                        } else if (count == 1 && lineWidth * scale > titleW * 2) {
                            lines.add(titleText.substring(preIndex, i));
                        } else if (count == 2 && lineWidth * scale > titleW * 2 + ctaX + ctaW - titleX) {
                            lines.add(titleText.substring(preIndex, i - 3) + "...");
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        } else {
                            continue;
                        }
                        count += 1;
                        preIndex = i;
                    }
                }
                layout = 2;
            } else {
                if (titlePt < titleW) {
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(titleText);
                    dict.put("title", lines);
                    titleLines = 1;
                } else if (titlePt < titleW * 2) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 2;
                            break;
                        }
                    }
                } else if (titlePt < titleW * 3) {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                            count += 1;
                            preIndex = i;
                        } else if (count == 1 && lineWidth * scale > titleW * 2) {
                            lines.add(titleText.substring(preIndex, i));
                            lines.add(titleText.substring(i, titleText.length()));
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        }
                    }
                } else {
                    titleLines = 0;
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[titleText.length()];
                    paint.getTextWidths(titleText, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < titleText.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            lines.add(titleText.substring(0, i));
                        } else if (count == 1 && lineWidth * scale > titleW * 2) {
                            lines.add(titleText.substring(preIndex, i));
                        } else if (count == 2 && lineWidth * scale > titleW * 3) {
                            lines.add(titleText.substring(preIndex, i - 3) + "...");
                            dict.put("title", lines);
                            titleLines = 3;
                            break;
                        } else {
                            continue;
                        }
                        count += 1;
                        preIndex = i;
                    }
                }
                layout = 3;
            }

            // A title of three lines, wrapped or truncated, returns with only the title entry.
            // titleLines 0 matches none of the body branches below, so the map is returned as it
            // stands.
            if (titleLines >= 3) {
                return dict;
            }
            Paint textPaint = new Paint();
            // The body is measured with the text element's own size. As with the title, an empty
            // body makes getTextBounds throw, and null is returned even though the title is
            // already wrapped.
            textPaint.setTextSize(elements.get("text").textSize);
            Paint.FontMetrics textFm = textPaint.getFontMetrics();
            float textFontHeight = textFm.bottom - textFm.top;
            textPaint.getTextBounds(bodyText, 0, 1, new Rect());
            // bodyPt is the scaled body width and textLineHeight one scaled body line; both are
            // compared with the element's width and height below.
            int bodyPt = (int) (measureTextWidth(textPaint, bodyText) * scale);
            int textLineHeight = (int) (textFontHeight * scale);
            // The body branches follow the title layout: the width limits of the body lines grow
            // wherever the element no longer sits beside them.
            if (layout == 1) {
                if (titleLines == 1) {
                    // The element is taller than two body lines, so up to three body lines keep
                    // textW, with limits textW, 2 * textW and 3 * textW; a longer body gets a
                    // third line ending in "...".
                    if (ctaH > textLineHeight * 2) {
                        // One line when the body fits within textW, e.g. bodyPt 150 with textW
                        // 200.
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                // The first character past textW starts the second body line.
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else if (bodyPt < textW * 3) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                // Three lines: breaks when the running width passes textW and 2 *
                                // textW; the remainder is the third line.
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                } else if (count == 2 && lineWidth * scale > textW * 3) {
                                    // Third body line is cut three characters before its overflow
                                    // and ends with "..."; fewer than three characters there makes
                                    // substring throw and the method return null.
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                } else {
                                    continue;
                                }
                                count += 1;
                                preIndex = i;
                            }
                        }
                    } else {
                        // Here the element is at most two body lines tall, so the third body line
                        // gains the width from the body's left edge to the element's right edge.
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else if (bodyPt < textW * 2 + ctaX + ctaW - textX) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                } else if (count == 2 && lineWidth * scale > textW * 2 + ctaX + ctaW - titleX) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                } else {
                                    continue;
                                }
                                count += 1;
                                preIndex = i;
                            }
                        }
                    }
                } else if (titleLines == 2) {
                    // Two title lines: if the element is taller than one title line plus one body
                    // line, both body lines keep textW, and a body wider than 2 * textW is cut to
                    // two lines with "..." at the end.
                    if (ctaH > titleLineHeight + textLineHeight) {
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Otherwise the second body line may run to the element's right edge: a
                        // body under textW plus that width is split once, and a longer one is cut
                        // to two lines ending in "...".
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW + ctaX + ctaW - textX) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW + ctaX + ctaW - titleX) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    }
                } else if (titleLines == 3) {
                    if (ctaH > titleLineHeight * 2) {
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    } else {
                        if (bodyPt < ctaX + ctaW - textX) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > ctaX + ctaW - titleX) {
                                    lines.add(bodyText.substring(0, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (layout == 2) {
                // The element ends above the second title line, so only the first body line keeps
                // textW and each later one gets the width to the element's right edge: textW 200
                // and a width of 380 give limits 200, 580 and 960.
                if (titleLines == 1) {
                    if (bodyPt < textW) {
                        ArrayList<String> lines = new ArrayList<>();
                        lines.add(bodyText);
                        dict.put("text", lines);
                    } else if (bodyPt < textW + ctaX + ctaW - textX) {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (lineWidth * scale > textW) {
                                lines.add(bodyText.substring(0, i));
                                lines.add(bodyText.substring(i, bodyText.length()));
                                dict.put("text", lines);
                                break;
                            }
                        }
                    } else if (bodyPt < textW + (ctaX + ctaW - textX) * 2) {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        int count = 0;
                        int preIndex = 0;
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (count == 0 && lineWidth * scale > textW) {
                                lines.add(bodyText.substring(0, i));
                                count += 1;
                                preIndex = i;
                            } else if (count == 1 && lineWidth * scale > textW + ctaX + ctaW - textX) {
                                lines.add(bodyText.substring(preIndex, i));
                                lines.add(bodyText.substring(i, bodyText.length()));
                                dict.put("text", lines);
                                break;
                            }
                        }
                    } else {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        int count = 0;
                        int preIndex = 0;
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (count == 0 && lineWidth * scale > textW) {
                                lines.add(bodyText.substring(0, i));
                            } else if (count == 1 && lineWidth * scale > textW + ctaX + ctaW - textX) {
                                lines.add(bodyText.substring(preIndex, i));
                            } else if (count == 2 && lineWidth * scale > textW + (ctaX + ctaW - textX) * 2) {
                                lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                dict.put("text", lines);
                                break;
                            } else {
                                continue;
                            }
                            count += 1;
                            preIndex = i;
                        }
                    }
                } else if (titleLines == 2) {
                    // After two title lines every body line uses the width from textX to the
                    // element's right edge; at most two lines are kept, the second ending in "..."
                    // when the body exceeds twice that width.
                    if (bodyPt < ctaX + ctaW - textX) {
                        ArrayList<String> lines = new ArrayList<>();
                        lines.add(bodyText);
                        dict.put("text", lines);
                    } else if (bodyPt < (ctaX + ctaW - textX) * 2) {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (lineWidth * scale > ctaX + ctaW - textX) {
                                lines.add(bodyText.substring(0, i));
                                lines.add(bodyText.substring(i, bodyText.length()));
                                dict.put("text", lines);
                                break;
                            }
                        }
                    } else {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        int count = 0;
                        int preIndex = 0;
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (count == 0 && lineWidth * scale > ctaX + ctaW - titleX) {
                                lines.add(bodyText.substring(0, i));
                                count += 1;
                                preIndex = i;
                            } else if (count == 1 && lineWidth * scale > (ctaX + ctaW - titleX) * 2) {
                                lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                dict.put("text", lines);
                                break;
                            }
                        }
                    }
                } else if (titleLines == 3) {
                    if (bodyPt < ctaX + ctaW - textX) {
                        ArrayList<String> lines = new ArrayList<>();
                        lines.add(bodyText);
                        dict.put("text", lines);
                    } else {
                        ArrayList<String> lines = new ArrayList<>();
                        float lineWidth = 0;
                        float[] tempW = new float[bodyText.length()];
                        textPaint.getTextWidths(bodyText, tempW);
                        for (int i = 0; i < bodyText.length(); i++) {
                            lineWidth += tempW[i];
                            if (lineWidth * scale > ctaX + ctaW - titleX) {
                                lines.add(bodyText.substring(0, i - 3) + "...");
                                dict.put("text", lines);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Layout 3 with one title line: if the element ends before titleBottom plus two
                // body lines, the third body line gains the right-edge width, with limits textW, 2
                // * textW and 2 * textW plus that width.
                if (titleLines == 1) {
                    if (ctaY + ctaH < titleBottom + textLineHeight * 2) {
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else if (bodyPt < textW * 2 + ctaX + ctaW - textX) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                } else if (count == 2 && lineWidth * scale > textW * 2 + ctaX + ctaW - textX) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                } else {
                                    continue;
                                }
                                count += 1;
                                preIndex = i;
                            }
                        }
                    } else {
                        // Otherwise the limits are textW, 2 * textW and 3 * textW, and a wider
                        // body has its third line cut with "...".
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else if (bodyPt < textW * 3) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i));
                                } else if (count == 2 && lineWidth * scale > textW * 3) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                } else {
                                    continue;
                                }
                                count += 1;
                                preIndex = i;
                            }
                        }
                    }
                } else if (titleLines == 2) {
                    // Two title lines: if the element ends before the title's second line plus one
                    // body line, the second body line gains the right-edge width; at most two body
                    // lines are kept and the second ends in "..." once past that limit.
                    if (ctaY + ctaH < titleY + titleLineHeight * 2 + textLineHeight) {
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW + ctaX + ctaW - textX) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW + ctaX + ctaW - textX) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Otherwise both body lines keep textW, and a body wider than 2 * textW is
                        // cut to two lines, the second ending in "...".
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else if (bodyPt < textW * 2) {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    lines.add(bodyText.substring(i, bodyText.length()));
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            int count = 0;
                            int preIndex = 0;
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (count == 0 && lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i));
                                    count += 1;
                                    preIndex = i;
                                } else if (count == 1 && lineWidth * scale > textW * 2) {
                                    lines.add(bodyText.substring(preIndex, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    }
                } else if (titleLines == 3) {
                    if (ctaY + ctaH < titleY + titleLineHeight * 3) {
                        double lineW = ctaX + ctaW - textX;
                        if (bodyPt < lineW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > lineW) {
                                    lines.add(bodyText.substring(0, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    } else {
                        if (bodyPt < textW) {
                            ArrayList<String> lines = new ArrayList<>();
                            lines.add(bodyText);
                            dict.put("text", lines);
                        } else {
                            ArrayList<String> lines = new ArrayList<>();
                            float lineWidth = 0;
                            float[] tempW = new float[bodyText.length()];
                            textPaint.getTextWidths(bodyText, tempW);
                            for (int i = 0; i < bodyText.length(); i++) {
                                lineWidth += tempW[i];
                                if (lineWidth * scale > textW) {
                                    lines.add(bodyText.substring(0, i - 3) + "...");
                                    dict.put("text", lines);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Returns the lines stored above. A missing element, an empty title or body, or a
            // truncated line shorter than three characters all end in the catch and yield null
            // instead.
            return dict;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps only the title around the element under ctaKey, using the same three layouts and width
     * limits as the title half of wrapTitleAndText, and returns a map holding at most a "title"
     * entry. It needs no text element; any exception, including an empty text or a missing key,
     * yields null.
     */
    public HashMap<String, ArrayList<String>> wrapTextLines(Map<String, AdLayout.Element> elements, String ctaKey, String text, float scale) {
        try {
            HashMap<String, ArrayList<String>> dict;
            double ctaX = elements.get(ctaKey).x;
            double ctaY = elements.get(ctaKey).y;
            double ctaW = elements.get(ctaKey).width;
            double ctaH = elements.get(ctaKey).height;
            double titleX = elements.get("title").x;
            double titleY = elements.get("title").y;
            double titleW = elements.get("title").width;
            double titleH = elements.get("title").height;
            Paint paint = new Paint();
            paint.setTextSize(elements.get("title").textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float fontHeight = fm.bottom - fm.top;
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, 1, rect);
            int textPt = measureTextWidth(paint, text);
            // The element starts below the first title line, so the first line may reach the
            // element's right edge and later lines get titleW.
            if (ctaY > titleY + (int) (fontHeight * scale)) {
                // One line when the scaled width is below the right-edge width: titleX 20, ctaX
                // 300 and ctaW 100 give 380, so a title of 300 stays whole.
                if ((int) (textPt * scale) < ctaX + ctaW - titleX) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(text);
                    dict.put("title", lines);
                    return dict;
                } else if ((int) (textPt * scale) < ctaX + ctaW - titleX + titleW) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (lineWidth * scale > ctaX + ctaW - titleX) {
                            lines.add(text.substring(0, i));
                            lines.add(text.substring(i, text.length()));
                            dict.put("title", lines);
                            break;
                        }
                    }
                    return dict;
                } else if ((int) (textPt * scale) < ctaX + ctaW - titleX + 2 * titleW) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > ctaX + ctaW - titleX) {
                            count += 1;
                            lines.add(text.substring(0, i));
                            preIndex = i;
                        } else if (count == 1 && lineWidth * scale > ctaX + ctaW - titleX + titleW) {
                            lines.add(text.substring(preIndex, i));
                            lines.add(text.substring(i, text.length()));
                            dict.put("title", lines);
                            break;
                        }
                    }
                    return dict;
                } else {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > ctaX + ctaW - titleX) {
                            lines.add(text.substring(0, i));
                        } else if (count == 1 && lineWidth * scale > ctaX + ctaW - titleX + titleW) {
                            lines.add(text.substring(preIndex, i));
                        } else if (count == 2 && lineWidth * scale > 2 * titleW + (ctaX + ctaW - titleX)) {
                            lines.add(text.substring(preIndex, i - 3) + "...");
                            dict.put("title", lines);
                            break;
                        } else {
                            continue;
                        }
                        count += 1;
                        preIndex = i;
                    }
                    return dict;
                }
            } else if (ctaY + ctaH < titleY + 2 * ((int) (fontHeight * scale))) {
                if ((int) (textPt * scale) < titleW) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(text);
                    dict.put("title", lines);
                    return dict;
                } else if ((int) (textPt * scale) < 2 * titleW) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (lineWidth * scale > titleW) {
                            lines.add(text.substring(0, i));
                            lines.add(text.substring(i, text.length()));
                            dict.put("title", lines);
                            break;
                        }
                    }
                    return dict;
                } else if ((int) (textPt * scale) < 2 * titleW + ctaX + ctaW - titleX) {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            count += 1;
                            lines.add(text.substring(0, i));
                            preIndex = i;
                        } else if (count == 1 && lineWidth * scale > 2 * titleW) {
                            lines.add(text.substring(preIndex, i));
                            lines.add(text.substring(i, text.length()));
                            dict.put("title", lines);
                            break;
                        }
                    }
                    return dict;
                } else {
                    dict = new HashMap<>();
                    ArrayList<String> lines = new ArrayList<>();
                    float lineWidth = 0;
                    float[] tempW = new float[text.length()];
                    paint.getTextWidths(text, tempW);
                    int count = 0;
                    int preIndex = 0;
                    for (int i = 0; i < text.length(); i++) {
                        lineWidth += tempW[i];
                        if (count == 0 && lineWidth * scale > titleW) {
                            lines.add(text.substring(0, i));
                        } else if (count == 1 && lineWidth * scale > 2 * titleW) {
                            lines.add(text.substring(preIndex, i));
                        } else if (count == 2 && lineWidth * scale > 2 * titleW + ctaX + ctaW - titleX) {
                            lines.add(text.substring(preIndex, i - 3) + "...");
                            dict.put("title", lines);
                            break;
                        } else {
                            continue;
                        }
                        count += 1;
                        preIndex = i;
                    }
                    return dict;
                }
            } else if ((int) (textPt * scale) < titleW) {
                dict = new HashMap<>();
                ArrayList<String> lines = new ArrayList<>();
                lines.add(text);
                dict.put("title", lines);
                return dict;
            } else if ((int) (textPt * scale) < 2 * titleW) {
                dict = new HashMap<>();
                ArrayList<String> lines = new ArrayList<>();
                float lineWidth = 0;
                float[] tempW = new float[text.length()];
                paint.getTextWidths(text, tempW);
                for (int i = 0; i < text.length(); i++) {
                    lineWidth += tempW[i];
                    if (lineWidth * scale > titleW) {
                        lines.add(text.substring(0, i));
                        lines.add(text.substring(i, text.length()));
                        dict.put("title", lines);
                        break;
                    }
                }
                return dict;
            } else if ((int) (textPt * scale) < 3 * titleW) {
                dict = new HashMap<>();
                ArrayList<String> lines = new ArrayList<>();
                float lineWidth = 0;
                float[] tempW = new float[text.length()];
                paint.getTextWidths(text, tempW);
                int count = 0;
                int preIndex = 0;
                for (int i = 0; i < text.length(); i++) {
                    lineWidth += tempW[i];
                    if (count == 0 && lineWidth * scale > titleW) {
                        count += 1;
                        lines.add(text.substring(0, i));
                        preIndex = i;
                    } else if (count == 1 && lineWidth * scale > 2 * titleW) {
                        lines.add(text.substring(preIndex, i));
                        lines.add(text.substring(i, text.length()));
                        dict.put("title", lines);
                        break;
                    }
                }
                return dict;
            } else {
                dict = new HashMap<>();
                ArrayList<String> lines = new ArrayList<>();
                float lineWidth = 0;
                float[] tempW = new float[text.length()];
                paint.getTextWidths(text, tempW);
                int count = 0;
                int preIndex = 0;
                for (int i = 0; i < text.length(); i++) {
                    lineWidth += tempW[i];
                    if (count == 0 && lineWidth * scale > titleW) {
                        lines.add(text.substring(0, i));
                    } else if (count == 1 && lineWidth * scale > 2 * titleW) {
                        lines.add(text.substring(preIndex, i));
                    } else if (count == 2 && lineWidth * scale > 3 * titleW) {
                        lines.add(text.substring(preIndex, i - 3) + "...");
                        dict.put("title", lines);
                        break;
                    } else {
                        continue;
                    }
                    count += 1;
                    preIndex = i;
                }
                return dict;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Positions view in this layout from element's rectangle, widening or shifting it by deltaX
     * and moving it down by deltaY according to its grid column and row, then adds it. Coordinates
     * are truncated to int and the height is always the element's height. addView throws
     * IllegalStateException if the view already has a parent, so each view can be placed once
     * unless it is removed first.
     */
    public void placeView(View view, AdLayout.Element element, int deltaX, int deltaY) {
        int width = 0;
        int height = 0;
        int positionX = 0;
        int positionY = 0;

        // Column 1 ending its column stays as given; column 1 not ending it widens by deltaX; a
        // later column ending its column widens; a later column not ending it shifts right. With x
        // 200, width 100 and deltaX 30: width 100, width 130, width 130, or x 230 with width 100.
        if (element.column == 1) {
            if (element.endsColumn) {
                positionX = (int) element.x;
                width = (int) element.width;
            } else {
                positionX = (int) element.x;
                width = deltaX + (int) element.width;
            }
        } else {
            if (element.endsColumn) {
                positionX = (int) element.x;
                width = deltaX + (int) element.width;
            } else {
                positionX = (int) element.x + deltaX;
                width = (int) element.width;
            }
        }

        // A cover image moves down by half of deltaY in any row, rounded toward zero for odd
        // values (41 gives 20), and records its row in coverState.
        if (element.row == 1) {
            if ("coverImage".equalsIgnoreCase(element.name)) {
                positionY = (int) element.y + deltaY / 2;
                height = (int) element.height;
                coverState = 1;
            } else {
                positionY = (int) element.y;
                height = (int) element.height;
            }
        } else if (element.row == 2) {
            if ("coverImage".equalsIgnoreCase(element.name)) {
                positionY = (int) element.y + deltaY / 2;
                height = (int) element.height;
                coverState = 2;
            } else {
                // Other row-2 elements move by the full deltaY only when a row-1 cover image has
                // been placed earlier on this instance; otherwise they keep their y.
                if (coverState != 1) {
                    positionY = (int) element.y;
                } else {
                    positionY = (int) element.y + deltaY;
                }
                height = (int) element.height;
            }
        } else {
            if ("coverImage".equalsIgnoreCase(element.name)) {
                positionY = (int) element.y + deltaY / 2;
                height = (int) element.height;
                coverState = 3;
            } else {
                // Elements in rows other than 1 and 2 always move by the full deltaY: y 300 with
                // deltaY 40 gives a top margin of 340.
                positionY = (int) element.y + deltaY;
                height = (int) element.height;
            }
        }

        // Width and height become the exact layout size, and leftMargin and topMargin give the
        // position inside this RelativeLayout.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.leftMargin = positionX;
        layout.topMargin = positionY;
        view.setLayoutParams(layout);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and this
        // method does not catch it.
        if (element.bgColor != null) {
            view.setBackgroundColor(Color.parseColor(element.bgColor));
        }
        // Child order decides drawing order here: views added later draw over views added earlier.
        addView(view, layout);
    }

    /**
     * Places and styles icon, call-to-action text, title and body, using titleView for the whole
     * title with lineCount capping its lines. Nothing here catches exceptions, so a bad color
     * string, or a second call that adds the same views again, reaches the caller.
     */
    public void bindAdViews(Map<String, AdLayout.Element> elements, int deltaX, int deltaY, int lineCount) {
        if (elements == null) {
            return;
        }
        // The media view is made visible here but is not placed by this method.
        mediaView.setVisibility(View.VISIBLE);
        // Used only to build an empty Element for a missing key, so the call-to-action, title
        // container and body views are still added to the layout.
        AdLayout adLayout = new AdLayout();
        if (elements.get("icon") != null) {
            placeView(iconView, elements.get("icon"), deltaX, deltaY);
        }
        // Call-to-action, title container and body are always placed, in that order after the
        // icon, whether or not their elements exist.
        placeView(callToActionText, elements.get("calltoaction") == null ? adLayout.new Element() : elements.get("calltoaction"), deltaX, deltaY);
        placeView(titleContainer, elements.get("title") == null ? adLayout.new Element() : elements.get("title"), deltaX, deltaY);
        if (elements.get("title") != null) {
            // After placement the container's params switch to WRAP_CONTENT while keeping the
            // margins, so it sizes to its text at the title position. titleView briefly shares
            // this params object until it is added to textContainer with its own.
            RelativeLayout.LayoutParams titleContainerLayout = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            titleContainerLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleContainerLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(titleContainerLayout);
            // textContainer is attached once here; titleView is added into it further down, after
            // its styling.
            titleContainer.addView(textContainer);
        }
        placeView(bodyView, elements.get("text") == null ? adLayout.new Element() : elements.get("text"), deltaX, deltaY);
        if (elements.get("title") != null) {
            titleView.setTextColor(Color.parseColor(elements.get("title").color));
            titleView.setTextSize(elements.get("title").textSize);
            titleView.setGravity(Gravity.LEFT);
            // lineCount 1 to 3 becomes the title's maximum line count, anything above 3 is capped
            // at 3, and 0 or below leaves the limit as it was; truncated titles end with an
            // ellipsis.
            if (lineCount > 0 && lineCount <= 3) {
                titleView.setMaxLines(lineCount);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            } else if (lineCount > 3) {
                titleView.setMaxLines(3);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
            LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textContainer.addView(titleView, textViewLayout);
        }
        if (elements.get("text") != null) {
            bodyView.setTextColor(Color.parseColor(elements.get("text").color));
            // setTextSize takes the element's value in scaled pixels, the TextView default unit.
            bodyView.setTextSize(elements.get("text").textSize);
            bodyView.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (elements.get("calltoaction") != null) {
            callToActionText.setTextColor(Color.parseColor(elements.get("calltoaction").color));
            callToActionText.setTextSize(elements.get("calltoaction").textSize);
            callToActionText.setGravity(Gravity.CENTER);
            // With a cover image present the call-to-action keeps the position placeView gave it.
            if (elements.get("coverImage") != null) {

            } else {
                // A call-to-action that neither ends its row nor starts or ends a column is pinned
                // to the parent bottom with a bottom margin of a third of its height: height 90
                // gives 30.
                if (!elements.get("calltoaction").endsRow && !elements.get("calltoaction").startsColumn && !elements.get("calltoaction").endsColumn) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callToActionText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = (int) (elements.get("calltoaction").height / 3.0);
                    callToActionText.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Like bindAdViews, but builds one TextView per precomputed line from wrappedLines, stacking
     * the title lines and then at most two body lines inside textContainer. Neither titleView nor
     * bodyView is added here. It returns without binding when the context has been cleared, and
     * any exception stops binding silently, leaving views added before it attached.
     */
    public void bindAdViewsWithLines(Map<String, AdLayout.Element> elements, int deltaX, int deltaY, HashMap<String, ArrayList<String>> wrappedLines, float scale) {
        if (elements == null) {
            return;
        }
        try {
            // The line views need a context, taken from the weak reference rather than from this
            // view.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            // Visibility is set only after the context check, so a cleared context leaves the
            // media view untouched.
            mediaView.setVisibility(View.VISIBLE);
            AdLayout adLayout = new AdLayout();
            if (elements.get("icon") != null) {
                placeView(iconView, elements.get("icon"), deltaX, deltaY);
            }

            placeView(callToActionText, elements.get("calltoaction") == null ? adLayout.new Element() : elements.get("calltoaction"), deltaX, deltaY);

            placeView(titleContainer, elements.get("title") != null ? elements.get("title") : adLayout.new Element(), deltaX, deltaY);
            if (elements.get("title") != null) {
                RelativeLayout.LayoutParams titleContainerLayout = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                titleContainerLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleContainerLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(titleContainerLayout);
                titleContainer.addView(textContainer);
            }
            if (elements.get("title") != null) {
                // wrappedLines must hold a "title" list whenever the "title" element exists.
                // Otherwise get returns null, size() throws, and the catch stops the method.
                ArrayList<String> lines = wrappedLines.get("title");
                for (int i = 0; i < lines.size(); i++) {
                    TextView textView = new TextView(context);
                    textView.setTextColor(Color.parseColor(elements.get("title").color));
                    textView.setTextSize(elements.get("title").textSize);
                    textView.setGravity(Gravity.LEFT);
                    textView.setText(lines.get(i));
                    LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (i > 0) {
                        // Title lines after the first get a top margin of 2 * scale: scale 3 gives
                        // 6.
                        textViewLayout.setMargins(0, (int) (2 * scale), 0, 0);
                    }
                    textContainer.addView(textView, textViewLayout);
                }
            }

            if (elements.get("text") != null) {
                // A missing "text" entry adds no body lines, while a missing "title" entry throws
                // and ends binding.
                ArrayList<String> lines = wrappedLines.get("text");
                if (lines != null) {
                    for (int i = 0; i < lines.size(); i++) {
                        TextView textView = new TextView(context);
                        textView.setTextColor(Color.parseColor(elements.get("text").color));
                        textView.setTextSize(elements.get("text").textSize);
                        textView.setGravity(Gravity.LEFT);
                        textView.setText(lines.get(i));
                        LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        // Every body line, the first included, is spaced 2 * scale below the view
                        // above it.
                        textViewLayout.setMargins(0, (int) (2 * scale), 0, 0);
                        textContainer.addView(textView, textViewLayout);
                        // Each body line view is single-line with an end ellipsis, so text wider
                        // than the space is also cut on screen.
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setMaxLines(1);
                        // When lines remain after the second, "..." is appended to the second.
                        // With lines a, b and c, the views show a, then b followed by "...", and c
                        // is dropped.
                        if (lines.size() > i + 1 && i > 0) {
                            textView.setText(lines.get(i) + "...");
                        }
                        // Stops after index 1, so at most two body lines are added whatever the
                        // list holds.
                        if (i > 0) {
                            break;
                        }
                    }
                }
            }
            // Call-to-action styling and bottom pinning follow the same rules as in bindAdViews.
            if (elements.get("calltoaction") != null) {
                callToActionText.setTextColor(Color.parseColor(elements.get("calltoaction").color));
                callToActionText.setTextSize(elements.get("calltoaction").textSize);
                callToActionText.setGravity(Gravity.CENTER);
                if (elements.get("coverImage") != null) {

                } else {
                    if (!elements.get("calltoaction").endsRow && !elements.get("calltoaction").startsColumn && !elements.get("calltoaction").endsColumn) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callToActionText.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = (int) (elements.get("calltoaction").height / 3.0);
                        callToActionText.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the title line by line from wrappedLines, and the body through the single bodyView,
     * which is limited to two lines. Any exception ends binding silently, and views added before
     * it stay attached.
     */
    public void bindAdViewsWithMaxLines(Map<String, AdLayout.Element> elements, int deltaX, int deltaY, HashMap<String, ArrayList<String>> wrappedLines, int lineCount, float scale) {
        if (elements == null) {
            return;
        }
        try {
            // With a cleared context nothing is placed or made visible.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            mediaView.setVisibility(View.VISIBLE);
            AdLayout adLayout = new AdLayout();
            if (elements.get("icon") != null) {
                placeView(iconView, elements.get("icon"), deltaX, deltaY);
            }

            // Call-to-action and title container are always placed, using an empty Element for a
            // missing key.
            placeView(callToActionText, elements.get("calltoaction") == null ? adLayout.new Element() : elements.get("calltoaction"), deltaX, deltaY);

            placeView(titleContainer, elements.get("title") != null ? elements.get("title") : adLayout.new Element(), deltaX, deltaY);
            if (elements.get("title") != null) {
                RelativeLayout.LayoutParams titleContainerLayout = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                titleContainerLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleContainerLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(titleContainerLayout);
                titleContainer.addView(textContainer);
            }
            // Unlike bindAdViewsWithLines, bodyView itself is placed at the text element and keeps
            // the two-line limit from initViews unless it was replaced through setNativeAdBody.
            placeView(bodyView, elements.get("text") == null ? adLayout.new Element() : elements.get("text"), deltaX, deltaY);
            if (elements.get("title") != null) {
                // A "title" entry is required whenever the title element exists; a missing one
                // throws at size() and the catch skips all later styling.
                ArrayList<String> lines = wrappedLines.get("title");
                for (int i = 0; i < lines.size(); i++) {
                    TextView textView = new TextView(context);
                    textView.setTextColor(Color.parseColor(elements.get("title").color));
                    textView.setTextSize(elements.get("title").textSize);
                    textView.setGravity(Gravity.LEFT);
                    textView.setText(lines.get(i));
                    LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (i > 0) {
                        textViewLayout.setMargins(0, (int) (2 * scale), 0, 0);
                    }
                    textContainer.addView(textView, textViewLayout);
                }
            }

            if (elements.get("text") != null) {
                // Only color, size and vertical centering are applied to the body view here.
                bodyView.setTextColor(Color.parseColor(elements.get("text").color));
                bodyView.setTextSize(elements.get("text").textSize);
                bodyView.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Call-to-action rules are the same as in the other two bind methods.
            if (elements.get("calltoaction") != null) {
                callToActionText.setTextColor(Color.parseColor(elements.get("calltoaction").color));
                callToActionText.setTextSize(elements.get("calltoaction").textSize);
                callToActionText.setGravity(Gravity.CENTER);
                if (elements.get("coverImage") != null) {

                } else {
                    if (!elements.get("calltoaction").endsRow && !elements.get("calltoaction").startsColumn && !elements.get("calltoaction").endsColumn) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callToActionText.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = (int) (elements.get("calltoaction").height / 3.0);
                        callToActionText.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * A looser check than findOverlapKey that needs only calltoaction and title: the
     * call-to-action must start right of the title's left edge and its bottom must fall strictly
     * between the title top and three title heights below it. titleY 50 and titleH 30 accept
     * bottoms strictly between 50 and 140. Otherwise, or on any exception, it returns null.
     */
    public String findCtaOverlapKey(Map<String, AdLayout.Element> elements) {
        try {
            if (elements.get("calltoaction") != null && elements.get("title") != null) {
                double ctaX = elements.get("calltoaction").x;
                double ctaY = elements.get("calltoaction").y;
                double ctaW = elements.get("calltoaction").width;
                double ctaH = elements.get("calltoaction").height;
                double titleX = elements.get("title").x;
                double titleY = elements.get("title").y;
                double titleW = elements.get("title").width;
                double titleH = elements.get("title").height;
                if (ctaX > titleX && ctaY + ctaH > titleY && ctaY + ctaH < titleY + 3 * titleH) {
                    return "calltoaction";
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Replaces the held body view without detaching the old one or placing the new one;
     * bindAdViews and bindAdViewsWithMaxLines then place whichever view is held when they run.
     */
    public void setNativeAdBody(TextView bodyView) {
        this.bodyView = bodyView;
    }

    /**
     * Also sets hasCallToActionBtn, which stays true for the life of this instance.
     */
    public void setNativeAdCallToActionBtn(Button callToActionBtn) {
        this.callToActionBtn = callToActionBtn;
        hasCallToActionBtn = true;
    }

    /**
     * The replacement is what every bind method places and styles, so it must be set before
     * binding and must not already have a parent.
     */
    public void setNativeAdCallToActionText(TextView callToActionText) {
        this.callToActionText = callToActionText;
    }

    /**
     * The icon is placed only when an "icon" element exists, using whichever view is held at bind
     * time.
     */
    public void setNativeAdIcon(ImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Replaces the held label view; the old one stays wherever it was attached.
     */
    public void setNativeAdLabel(ImageView labelView) {
        this.labelView = labelView;
    }

    /**
     * Replaces the held logo view; the old one stays wherever it was attached.
     */
    public void setNativeAdLogo(ImageView logoView) {
        this.logoView = logoView;
    }

    /**
     * The bind methods make the held media view visible, so a replacement set before binding is
     * the one shown.
     */
    public void setNativeAdMedia(ImageView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * bindAdViews adds the held title view into textContainer, so a replacement must be set before
     * that call and must not already have a parent.
     */
    public void setNativeAdTitle(TextView titleView) {
        this.titleView = titleView;
    }
}
