/*
 * Subclass of FirebaseMessagingService that adds no behavior of its own.
 */
package com.zendevio.voicechanger.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FireBase extends FirebaseMessagingService {
}
