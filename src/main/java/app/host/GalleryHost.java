package app.host;

/**
 * The screen that hosts the gallery grid (GalleryActivity). The adapter keeps it and casts it to
 * the activity for selection and thumbnail loading; a null host disables both.
 */
public interface GalleryHost {
}
