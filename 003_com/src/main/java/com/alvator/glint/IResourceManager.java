package com.alvator.glint;

/**
 * Defines and looks up the fonts, colours, images, pens and strings of glint pages by id.
 */
public interface IResourceManager {
    IGlint.FontId defineFont(Font font);

    IGlint.ColorId defineColor(Color color);

    IGlint.ImageId defineImage(Image im);

    IGlint.PenId definePen(Pen pen);

    IGlint.StringId defineString();

    void setString(IGlint.StringId id, String s);

    Font getFont(IGlint.FontId id);

    Color getColor(IGlint.ColorId id);

    Image getImage(IGlint.ImageId id);

    Pen getPen(IGlint.PenId id);

    String getString(IGlint.StringId id);

    int getFontCount();

    int getColorCount();

    int getImageCount();

    int getPenCount();

    int getStringCount();
}
