package asia.ivity.android.tiledscrollview;

/**
 * Represents size of generated tiles and the number of rows and columns of tiles.
 */
public class ConfigurationSet {
    int tileWidth; // size of tiles on a page
    int tileHeight;
    int numberOfRow;
    int numberOfColumn;

    /**
     * The third and fourth arguments become the row and column counts; no validation, so zero or
     * negative values are stored as given.
     */
    public ConfigurationSet(int tileWidth, int tileHeight, int lineNumbers, int columnNumbers) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.numberOfRow = lineNumbers;
        this.numberOfColumn = columnNumbers;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * Returns the row count.
     */
    public int getNumberOfLine() {
        return numberOfRow;
    }

    public int getNumberOfColumn() {
        return numberOfColumn;
    }
}
