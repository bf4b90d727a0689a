/*
 * Stand-in for the chat UI kit's provider of custom message rows. The stand-in's list draws every
 * message itself, so a provider adds nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

/**
 * Declares no methods, unlike the chat UI kit's provider, which requires the custom row type
 * count, a row type for each message and the row itself.
 */
public interface EaseCustomChatRowProvider {
}
