/*
 * Turns two integer resources into an AudioAttributes object: build reads a content-type code and
 * a usage code, maps each through a switch onto the matching AudioAttributes constant, and stores
 * the built result. getAudioAttributes returns null until build has run, and each later build call
 * replaces the stored value with one built from the current resources.
 */
package com.zenratec.connectplace.common.utils.notification;

import android.content.Context;
import android.media.AudioAttributes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenratec.connectplace.common.R;

public class NotificationAudioAttributes {

    private AudioAttributes audioAttributes;

    /**
     * Applies the content type before the usage, then builds. Resources are read on every call, so
     * a rebuild picks up the current configuration.
     */
    public void build(@NonNull Context context) {
        final AudioAttributes.Builder builder = new AudioAttributes.Builder();
        configureContentType(builder, context);
        configureUsage(builder, context);
        audioAttributes = builder.build();
    }

    private void configureContentType(@NonNull AudioAttributes.Builder builder, @NonNull Context context) {
        // Example: a resource value of 2 selects CONTENT_TYPE_MUSIC. Any value outside 0 to 4 hits
        // the default branch and leaves the builder's own content type in place.
        final int contentType = context.getResources().getInteger(R.integer.cp_channel_sound_content_type);
        switch (contentType) {
            case 0:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);
                break;
            case 1:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                break;
            case 2:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                break;
            case 3:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE);
                break;
            case 4:
                builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                break;
            default:
                break;
        }
    }

    private void configureUsage(@NonNull AudioAttributes.Builder builder, @NonNull Context context) {
        // Example: a resource value of 5 selects USAGE_NOTIFICATION. Any value without a case
        // falls to the default branch and sets no usage, so the builder keeps its own.
        final int usage = context.getResources().getInteger(R.integer.cp_channel_sound_usage);
        switch (usage) {
            case 0:
                builder.setUsage(AudioAttributes.USAGE_UNKNOWN);
                break;
            case 2:
                builder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION);
                break;
            case 3:
                builder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING);
                break;
            case 4:
                builder.setUsage(AudioAttributes.USAGE_ALARM);
                break;
            case 5:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                break;
            case 6:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
                break;
            case 7:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST);
                break;
            case 8:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT);
                break;
            case 9:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_DELAYED);
                break;
            case 10:
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT);
                break;
            case 11:
                builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                break;
            case 12:
                builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE);
                break;
            case 13:
                builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION);
                break;
            case 14:
                builder.setUsage(AudioAttributes.USAGE_GAME);
                break;
            default:
                break;
        }
    }

    /**
     * Null until build has been called.
     */
    @Nullable
    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }

}
