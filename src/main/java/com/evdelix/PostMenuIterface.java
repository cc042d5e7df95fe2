/*
 * Callback from a post's menu to the screen, which removes or reports the given post.
 */
package com.evdelix;

import com.evdelix.db.PostItem;

/**
 * Actions of a post's menu in PostsAdapter, carried out by the screen that shows the posts.
 */
public interface PostMenuIterface {

    void removePost(PostItem item);

    void reportPost(PostItem item);
}
