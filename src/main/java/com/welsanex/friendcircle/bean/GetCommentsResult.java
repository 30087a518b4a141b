package com.welsanex.friendcircle.bean;

import java.util.List;

/**
 * The comments asked for by GetComments.
 */
public class GetCommentsResult extends Result {
    private List<CommentDetail> Comments;
}
