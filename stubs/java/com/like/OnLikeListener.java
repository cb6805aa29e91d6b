// Stand-in for the LikeButton library (com.like), which is not served: callback told when a LikeButton is toggled.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
