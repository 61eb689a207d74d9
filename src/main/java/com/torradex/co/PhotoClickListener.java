package com.torradex.co;

/** Told which photo of a gallery's grid was tapped. */
public interface PhotoClickListener {

    void onPhotoClick(int index);
}
