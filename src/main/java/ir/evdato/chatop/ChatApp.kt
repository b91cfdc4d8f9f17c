/*
 * Application subclass that adds no behavior to the Android Application class.
 */
package ir.evdato.chatop

import android.app.Application

class ChatApp : Application()
