/*
 * Shared constants: hex colour strings, server endpoint URLs, one preference key and integer
 * request identifiers. baseUrl and pushUrl are read from system properties when the interface is
 * initialised, falling back to fixed defaults. Every URL below is concatenated from one of them at
 * that same moment, so changing the properties afterwards has no effect. subscribePost and
 * unSubscribePost use pushUrl and all other endpoints use baseUrl. Classes reach these names by
 * implementing the interface, as MyGcmListenerService does for white and avatarUrl.
 */
package com.bravivel.instabang.interfase;

public interface Constants {
    String red = "#f4493c";
    String darkRed = "#cd0f01";
    String blueDark = "#1f4aa8";
    String blue = "#4867aa";
    String whiteDark = "#eeeeee";
    String white = "#ffffff";
    String black = "#000000";
    /**
     * Set -Dinstabang.baseUrl before first use; the value should have no trailing slash, since
     * each path below is appended with its own leading slash.
     */
    String baseUrl = System.getProperty("instabang.baseUrl", "https://203.0.113.10:3547");
    String pushUrl = System.getProperty("instabang.pushUrl", "https://203.0.113.10:3537");
    /**
     * avatarUrl and videoUrl end in a slash so a bare file name can be appended directly;
     * MyGcmListenerService appends the pushed user_avatar value this way.
     */
    String avatarUrl = baseUrl + "/avatars/";
    String videoUrl = baseUrl + "/videos/";
    String authorize = baseUrl + "/authenticate";
    String create = baseUrl + "/sessions/create";
    String connect = baseUrl + "/sessions/connect";
    String matching = baseUrl + "/sessions/matching";
    String sessionRemove = baseUrl + "/sessions/remove";
    String frendsGet = baseUrl + "/friends/get";
    String subscribePost = pushUrl + "/subscribe";
    String unSubscribePost = pushUrl + "/unsubscribe";
    String frendsAdd = baseUrl + "/friends/add";
    String frendsRem = baseUrl + "/friends/remove";
    String dataReligion = baseUrl + "/data/religions";
    String dataOrganizaions = baseUrl + "/data/organizations";
    String filterSet = baseUrl + "/filters/set";
    String filterGet = baseUrl + "/filters/get";
    String getUserInfo = baseUrl + "/user/getinfo";
    String getConnectedUserInfo = baseUrl + "/sessions/connectedinfo";
    String dataGenders = baseUrl + "/data/genders";
    String setOnline = baseUrl + "/user/setonlineflag";
    String setCoordinates = baseUrl + "/user/setlocationcoords";
    String setgenderUser = baseUrl + "/user/setgender";
    String setInvited = baseUrl + "/user/setinvited";
    String messageChat = baseUrl + "/messages/chats";
    String videoProfiles = baseUrl + "/videoprofiles";
    String userVideo = baseUrl + "/user/video";
    String setAvatar = baseUrl + "/user/avatar";
    String setAutoAddFriends = baseUrl + "/user/setautoaddfriends";
    String syncFriends = baseUrl + "/user/syncfriends";
    String messageSend = baseUrl + "/messages/send";
    String messageThread = baseUrl + "/messages/thread";

    String sPDiscMainFirstTime = "DiscMainFirstTime";

    /**
     * Request ids use every number from 101 to 130 exactly once, so a new id must fall outside
     * that range to stay unique; declaration order does not follow numeric order, for example
     * removeId is 105 and is declared last.
     */
    int authorizeId = 101;
    int matchingId = 102;
    int createId = 103;
    int connectId = 104;

    int filterGetId = 114;
    int getUserInfoId = 115;
    int getConnectedUserInfoId = 116;
    int dataGenderId = 117;

    int subscribeOnPush = 106;
    int unSubscribeOnPush = 107;
    int getFrendsId = 108;
    int dataReligionId = 109;
    int dataOrganizationId = 110;
    int frendsAddId = 111;
    int frendsRemId = 112;
    int filterSetId = 113;
    int setOnlineId = 118;
    int setCoordinatesId = 119;
    int setgenderUserId = 120;
    int messageSendId = 121;
    int messageThreadId = 122;
    int messageChatId = 123;
    int sendAvatarId = 124;
    int setInvitedId = 125;

    int removeAvatarId = 126;
    int setAutoAddFriendsId = 127;
    int syncFriendsId = 128;
    int userVideoId = 129;
    int videoProfilesId = 130;
    int removeId = 105;
}
