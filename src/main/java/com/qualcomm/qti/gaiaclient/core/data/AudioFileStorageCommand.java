/*
 * Gives each audio file storage command a numeric id and a GET or SET type. A caller can turn an
 * id it receives back into a command and check whether that command is a GET.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum AudioFileStorageCommand {
    START_FILE_UPLOAD(0x01, Type.SET),
    UPLOAD_FILE_CHUNK(0x02, Type.SET),
    END_FILE_UPLOAD(0x03, Type.SET),
    GET_UPLOAD_STATE(0x04, Type.GET),
    ABORT_FILE_UPLOAD(0x05, Type.SET),
    GET_FILE_LIST(0x10, Type.GET),
    GET_FILE_INFO(0x11, Type.GET),
    DELETE_FILE(0x20, Type.SET),
    FORMAT_STORAGE(0x21, Type.SET),
    PLAY_FILE(0x30, Type.SET),
    STOP_PLAYBACK(0x31, Type.SET),
    GET_PLAYBACK_STATUS(0x32, Type.GET),
    NEXT_TRACK(0x33, Type.SET),
    PREVIOUS_TRACK(0x34, Type.SET),
    PAUSE_PLAYBACK(0x35, Type.SET),
    SET_PLAYBACK_POSITION(0x36, Type.SET),
    PLAYBACK_SWITCH(0x37, Type.SET),
    SET_VOLUME(0x38, Type.SET),
    GET_VOLUME(0x39, Type.GET),
    SET_FILE_LIST_ORDER(0x40, Type.SET),
    GET_FILE_LIST_ORDER(0x41, Type.GET),
    SET_PLAYBACK_TIME(0x42, Type.SET),
    GET_PLAYBACK_TIME(0x43, Type.GET);

    private final int commandId;
    
    private final Type type;

    AudioFileStorageCommand(int commandId, Type type) {
        this.commandId = commandId;
        this.type = type;
    }

    /**
     * Searches values() in order and returns the first command whose id matches. Ids are unique,
     * so that is the only match. An id that no constant uses, such as 0x12, returns null, and
     * callers must check for it.
     */
    public static AudioFileStorageCommand fromCommandId(int commandId) {
        for (AudioFileStorageCommand command : values())
            if (command.commandId == commandId)
                return command;

        return null;
    }

    public int getCommandId() {
        return commandId;
    }

    public Type getType() {
        return type;
    }

    /**
     * This is true only for the seven GET commands. No constant here is typed NOTIFICATION.
     */
    public boolean isGet() {
        return type == Type.GET;
    }

    public enum Type {
        GET, SET, NOTIFICATION,
    }
}
