package melnobex.whale.wallpapers;

/** Told which photo of the gallery was tapped. */
public interface PhotoClickListener {

    void onPhotoClick(int position);
}
