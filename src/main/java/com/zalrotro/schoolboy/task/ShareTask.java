/*
 * Reports a share to the API, either for a new level or for a selfie. The constructor is private,
 * so the kind is chosen by factory method. onApiRun sends level, vkId, share type and post id. On
 * success a sticky ShareEvent carries the share type, so subscribers can tell the two kinds apart.
 */
package com.zalrotro.schoolboy.task;

import com.zalrotro.schoolboy.api.BaseModel;

public class ShareTask extends BaseApiTask<Object> {

    public static final String NEW_LEVEL_TYPE = "new_level";

    public static final String SELFIE_TYPE = "selfie";

    private int postId;

    private String shareType;

    private int level;

    private String vkId;

    private ShareTask(int postId, String shareType, int level, String vkId) {
        this.postId = postId;
        this.shareType = shareType;
        this.level = level;
        this.vkId = vkId;
    }

    public static ShareTask newLevelTask( int postId, int level, String vkId ) {
        return new ShareTask( postId, NEW_LEVEL_TYPE, level, vkId );
    }

    public static ShareTask selfieTask( int postId, int level, String vkId ) {
        return new ShareTask( postId, SELFIE_TYPE, level, vkId );
    }

    @Override protected BaseModel<Object> onApiRun() throws Exception {
        // The argument order differs from the constructor's: level, vkId, shareType, postId.
        return api.share( level, vkId, shareType, postId );
    }

    @Override public void onSuccess( BaseModel<Object> result ) {
        super.onSuccess( result );
        eventBus.postSticky( new ShareEvent( shareType ) );
    }

    public static class ShareEvent {
        private final String shareType;

        public ShareEvent(String shareType) {
            this.shareType = shareType;
        }

        public String getShareType() {
            return shareType;
        }
    }
}
