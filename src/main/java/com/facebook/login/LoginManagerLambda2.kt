/*
 * Binds one LoginManager instance to the activity-result callback interface, so results reach its
 * static handler.
 */
package com.facebook.login

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

// Forwards activity results for a started login to the captured LoginManager.
class LoginManagerLambda2(val manager: LoginManager) : CallbackManagerImpl.Callback {
  override fun onActivityResult(resultCode: Int, data: Intent?): Boolean {
    // The Boolean comes straight from startLogin, unchanged.
    return LoginManager.startLogin(manager, resultCode, data)
  }
}
