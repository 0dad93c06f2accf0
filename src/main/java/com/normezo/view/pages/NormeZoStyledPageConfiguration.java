/*
 * Holder of one page's resolved look. NormeZoRulePageBase's resource-based configurePage fills it
 * field by field, and its conf-based configurePage then reads the package-private fields directly.
 * Each colour or text setter reads one value from the page conf and falls back to a resource
 * through the color, textColor and text helpers, so a set conf value wins. Booleans and drawable
 * resources are stored as given, and any field whose setter is not called keeps its default.
 */
package com.normezo.view.pages;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.sdk.NormeZoConfiguration;

/**
 * The resolved look of a page: each setter takes the developer's or server's value from the page
 * conf when it is set (a colour other than 0, a non-empty text or URL), else the given resource;
 * a text colour falls back to the page conf's default text colour first.
 * A colour left null was never set and keeps the layout's own.
 */
final class NormeZoStyledPageConfiguration {

    /**
     * The resource is also the placeholder and error image while topIconUrl loads, and the base
     * shows no image at all when it is 0.
     */
    int topIconRes;
    String topIconUrl;
    /**
     * The visibility flags default to true, so a flag whose setter is never called leaves its view
     * shown.
     */
    boolean showTopIcon = true;

    /**
     * Colours are Integer so that null can mean never resolved; setText and setBackground then
     * leave the layout's colour.
     */
    Integer selectionBGColor;
    Integer headerBGColor;
    Integer bodyBGColor;

    String mainTitle;
    boolean mainTitleIsBold;
    Integer mainTitleTextColor;
    String secondaryTitle;
    Integer secondaryTitleTextColor;

    String option1BtnText;
    boolean option1BtnTextIsBold;
    Integer option1BtnTextColor;
    Integer option1BtnBGColor;
    /**
     * 0 means no icon: the base then neither sets nor loads the option-1 image, even if a URL is
     * present.
     */
    int option1BtnDrawableRes;
    String option1BtnDrawableUrl;
    boolean option1BtnTextShowIcon = true;

    String option2BtnText;
    boolean option2BtnTextIsBold;
    Integer option2BtnTextColor;
    Integer option2BtnBGColor;
    int option2BtnDrawableRes;
    String option2BtnDrawableUrl;
    boolean showOption2Btn = true;

    String option3BtnText;
    boolean option3BtnTextIsBold;
    Integer option3BtnTextColor;
    Integer option3BtnBGColor;
    boolean showOption3Btn = true;

    String optionsSeparatorText;

    private static Integer color(int confColor, int colorRes, Context ctx) {
        // 0 is read as unset, so a conf asking for the ARGB value 0 gets the resource colour
        // instead.
        return confColor != 0 ? confColor : ctx.getResources().getColor(colorRes);
    }

    /**
     * A text's own colour, else the page conf's default text colour, else the resource.
     */
    private static Integer textColor(NormeZoConfiguration.NormeZoPageConf pageConf, int confColor, int colorRes, Context ctx) {
        // If the main title's conf colour is 0 and the default text colour is 0xFF000000, the
        // result is 0xFF000000; when both are 0, the resource colour is used, for example white
        // for style 1's main title.
        return color(confColor != 0 ? confColor : pageConf.getDefaultTextColor(), colorRes, ctx);
    }

    private static String text(String confText, Context ctx, int strRes) {
        // A null or empty conf text falls back to the string resource, so the conf cannot blank
        // out a text.
        return TextUtils.isEmpty(confText) ? ctx.getString(strRes) : confText;
    }

    void setTopIconDrawable(NormeZoConfiguration.NormeZoPageConf pageConf, int drawableRes, Context ctx) {
        // The resource is stored next to the URL, because the base uses it as the placeholder and
        // needs it non-zero to show any image.
        topIconRes = drawableRes;
        topIconUrl = pageConf.getTopIconDrawableUrl();
    }

    void setShowTopIcon(boolean showTopIcon) {
        this.showTopIcon = showTopIcon;
    }

    void setSelectionBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        selectionBGColor = color(pageConf.getSelectionBGColor(), colorRes, ctx);
    }

    void setHeaderBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        headerBGColor = color(pageConf.getHeaderBGColor(), colorRes, ctx);
    }

    void setBodyBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        bodyBGColor = color(pageConf.getBodyBGColor(), colorRes, ctx);
    }

    void setMainTitle(NormeZoConfiguration.NormeZoPageConf pageConf, int strRes, Context ctx, boolean isBold) {
        mainTitle = text(pageConf.getMainTitle(), ctx, strRes);
        // Boldness comes from the caller, not the conf; the base passes true.
        mainTitleIsBold = isBold;
    }

    void setMainTitleTextColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        mainTitleTextColor = textColor(pageConf, pageConf.getMainTitleTextColor(), colorRes, ctx);
    }

    void setSecondaryTitle(NormeZoConfiguration.NormeZoPageConf pageConf, Context ctx, int strRes) {
        secondaryTitle = text(pageConf.getSecondaryTitle(), ctx, strRes);
    }

    void setSecondaryTitleTextColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        secondaryTitleTextColor = textColor(pageConf, pageConf.getSecondaryTitleTextColor(), colorRes, ctx);
    }

    void setOption1BtnText(NormeZoConfiguration.NormeZoPageConf pageConf, Context ctx, int strRes) {
        option1BtnText = text(pageConf.getOption1BtnText(), ctx, strRes);
    }

    void setOption1BtnTextIsBold(boolean isBold) {
        option1BtnTextIsBold = isBold;
    }

    void setOption1BtnTextColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option1BtnTextColor = textColor(pageConf, pageConf.getOption1BtnTextColor(), colorRes, ctx);
    }

    void setOption1BtnBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option1BtnBGColor = color(pageConf.getOption1BtnBGColor(), colorRes, ctx);
    }

    void setOption1BtnDrawable(NormeZoConfiguration.NormeZoPageConf pageConf, int drawableRes, Context ctx) {
        option1BtnDrawableRes = drawableRes;
        option1BtnDrawableUrl = pageConf.getOption1BtnDrawableUrl();
    }

    void setOption1BtnTextShowIcon(boolean showIcon) {
        option1BtnTextShowIcon = showIcon;
    }

    void setOption2BtnText(NormeZoConfiguration.NormeZoPageConf pageConf, Context ctx, int strRes) {
        // In the two-button styles the base passes option 3's string here, so this field then
        // holds the remind-later text, while the conf text read is still getOption2BtnText.
        option2BtnText = text(pageConf.getOption2BtnText(), ctx, strRes);
    }

    void setOption2BtnTextIsBold(boolean isBold) {
        option2BtnTextIsBold = isBold;
    }

    void setOption2BtnTextColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option2BtnTextColor = textColor(pageConf, pageConf.getOption2BtnTextColor(), colorRes, ctx);
    }

    void setOption2BtnBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option2BtnBGColor = color(pageConf.getOption2BtnBGColor(), colorRes, ctx);
    }

    void setOption2BtnDrawable(NormeZoConfiguration.NormeZoPageConf pageConf, int drawableRes, Context ctx) {
        option2BtnDrawableRes = drawableRes;
        option2BtnDrawableUrl = pageConf.getOption2BtnDrawableUrl();
    }

    void setShowOption2Btn(boolean show) {
        showOption2Btn = show;
    }

    void setOption3BtnText(NormeZoConfiguration.NormeZoPageConf pageConf, Context ctx, int strRes) {
        option3BtnText = text(pageConf.getOption3BtnText(), ctx, strRes);
    }

    void setOption3BtnTextIsBold(boolean isBold) {
        option3BtnTextIsBold = isBold;
    }

    void setOption3BtnTextColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option3BtnTextColor = textColor(pageConf, pageConf.getOption3BtnTextColor(), colorRes, ctx);
    }

    void setOption3BtnBGColor(NormeZoConfiguration.NormeZoPageConf pageConf, int colorRes, Context ctx) {
        option3BtnBGColor = color(pageConf.getOption3BtnBGColor(), colorRes, ctx);
    }

    void setShowOption3Btn(boolean show) {
        showOption3Btn = show;
    }

    void setOptionsSeparatorText(NormeZoConfiguration.NormeZoPageConf pageConf, Context ctx, int strRes) {
        // Set only in the two-button styles; otherwise it stays null and the separator view keeps
        // its layout text.
        optionsSeparatorText = text(pageConf.getOptionsSeparatorText(), ctx, strRes);
    }
}
