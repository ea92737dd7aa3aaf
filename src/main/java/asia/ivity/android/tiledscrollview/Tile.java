package asia.ivity.android.tiledscrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A single tile of a page, displayed in an ImageView.
 * <p/>
 * Parameters: columnIndex and rowIndex show position of current tile on page (measured
 * in number of tiles).
 */
public class Tile {

    public Bitmap bitmap;
    public int columnIndex;
    public int rowIndex;

    private ImageView imageView;
    private boolean tileImageLoaded = false;

    public Tile(Context context, int columnIndex, int rowIndex, ImageView imageView) {
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
        this.imageView = imageView;
    }

    public String toString(int pageNumber) {
        return "Tile{" +
                "x=" + columnIndex +
                ", y=" + rowIndex +
                ", p=" + pageNumber +
                '}';
    }

    /**
     * Equality and hash use only column and row, so tiles with the same position count as equal
     * regardless of bitmap or view.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;

        if (columnIndex != tile.columnIndex) return false;
        if (rowIndex != tile.rowIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = columnIndex;
        result = 31 * result + rowIndex;
        return result;
    }

    /**
     * Sets the bitmap on the image view if a bitmap is present and it was not set yet.
     * <p/>
     * Returns true only if the image was loaded by this call, false otherwise.
     */
    public boolean loadImage() {
        // The flag is set before the view is updated, so each tile pushes its bitmap to the view
        // at most once; a bitmap replaced later is not shown.
        if (bitmap != null && !tileImageLoaded) {
            tileImageLoaded = true;
            imageView.setImageBitmap(bitmap);
            return true;
        } else return false;
    }

    public boolean isTileImageLoaded() {
        return tileImageLoaded;
    }
}
