package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of ITEM_COMMENT_LIST. Only its code is read.
 */
public class MKCommentListResponse extends MKBaseResponse {
}
