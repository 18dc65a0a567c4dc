/*
 * Immutable. The add slot is marked by the literal uri string "add", which getUri returns
 * unchanged.
 */
package media;

/**
 * A picked image, by its uri string. The no-arg item is the "add" slot of an image list.
 */
public class ImageItem {
    private final String uri;

    public ImageItem() {
        this("add");
    }

    public ImageItem(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
