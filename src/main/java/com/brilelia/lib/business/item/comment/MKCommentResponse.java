package com.brilelia.lib.business.item.comment;

import com.brilelia.lib.business.base.MKBaseResponse;

/**
 * Reply of ITEM_ADD_COMMENT. Only its code is read.
 */
public class MKCommentResponse extends MKBaseResponse {
}
