/*
 * Login screen: once both fields are filled, it posts them as JSON to the login endpoint on a
 * background thread, and on success opens PersonalInfoActivity and finishes. ApiSession saves the
 * returned session cookie during that post, so the next screen's requests carry it. Any exception
 * re-enables the button and toasts the exception's message after a failure prefix.
 */
package net.melnotro.staff

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etLoginId = findViewById<EditText>(R.id.etLoginId)
        val etLoginPassword = findViewById<EditText>(R.id.etLoginPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)

        btnLogin.setOnClickListener {
            // Only the id is trimmed; the password is sent exactly as typed.
            val id = etLoginId.text.toString().trim()
            val password = etLoginPassword.text.toString()
            if (id.isEmpty() || password.isEmpty()) {
                toast("아이디와 비밀번호를 입력하세요.")
                return@setOnClickListener
            }
            // Disabled while the request runs so that repeated taps can't start parallel logins.
            // Only the failure path turns it back on, since success finishes the activity.
            btnLogin.isEnabled = false
            thread {
                try {
                    val body = JSONObject().apply {
                        put("id", id)
                        put("password", password)
                    }
                    ApiSession.postJson(this, "${StaffServerUrl.staffApiBase(this)}/login", body)
                    runOnUiThread {
                        startActivity(Intent(this, PersonalInfoActivity::class.java))
                        finish()
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        btnLogin.isEnabled = true
                        toast("로그인 실패: ${e.message}")
                    }
                }
            }
        }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
