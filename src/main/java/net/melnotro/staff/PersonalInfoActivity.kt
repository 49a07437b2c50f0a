/*
 * Lets a staff member edit their profile and emergency contact, change their password, and submit
 * three identity photos (ID card, face, residence copy) for verification. onCreate wires the views
 * and buttons, then loadData fetches /me on a background thread, and applyProfileJson fills the
 * fields, records which photos the server already holds, stores the identity status and downloads
 * those photos for preview. The gallery and camera launchers share pendingTarget, which each
 * button sets before launching, so the result callback knows which slot to fill. Submit readiness
 * merges locally picked files with server-held photos, and updateVerifySubmitUi is rerun whenever
 * either changes. Network work runs on plain threads, and every view change is posted back through
 * runOnUiThread.
 */
package net.melnotro.staff

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

class PersonalInfoActivity : AppCompatActivity() {

    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etVehicle: EditText
    private lateinit var etAddress: EditText
    private lateinit var etEmgName: EditText
    private lateinit var etEmgRelation: EditText
    private lateinit var etEmgPhone: EditText
    private lateinit var ivPreviewIdCard: ImageView
    private lateinit var ivPreviewFace: ImageView
    private lateinit var ivPreviewResidence: ImageView
    private lateinit var btnVerifySubmit: Button
    private lateinit var tvVerifyStatus: TextView
    private lateinit var tvVerifyRejectReason: TextView
    private lateinit var etCurrentPassword: EditText
    private lateinit var etNewPassword: EditText
    private lateinit var etConfirmPassword: EditText

    /**
     * Locally chosen images waiting to be uploaded; null means nothing new was picked for that
     * slot. They are cleared only after a successful identity submission.
     */
    private var idCardFile: ApiSession.UploadFile? = null
    private var faceFile: ApiSession.UploadFile? = null
    private var residenceFile: ApiSession.UploadFile? = null
    /**
     * Each gallery or camera button sets this just before launching, and the result callbacks read
     * it. Any value other than "id" or "residence", including the initial empty string, fills the
     * face slot.
     */
    private var pendingTarget: String = ""
    /**
     * Kept so tapping a preview can open it full size; each holds either a server-downloaded image
     * or a locally picked one.
     */
    private var previewIdBitmap: Bitmap? = null
    private var previewFaceBitmap: Bitmap? = null
    private var previewResidenceBitmap: Bitmap? = null
    /**
     * True when the last profile response had a non-blank URL for that photo, so a submission can
     * go ahead without picking it again.
     */
    private var serverHasIdCard = false
    private var serverHasFace = false
    private var serverHasResidence = false
    private var hasVehicle = false
    /**
     * Raw identity_status from the last profile response, compared case-insensitively with
     * "approved" and "pending".
     */
    private var loadedIdentityStatus: String = ""

    private fun apiBase(): String = StaffServerUrl.staffApiBase(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)

        etName = findViewById(R.id.etName)
        etPhone = findViewById(R.id.etPhone)
        etVehicle = findViewById(R.id.etVehicle)
        etAddress = findViewById(R.id.etAddress)
        etEmgName = findViewById(R.id.etEmgName)
        etEmgRelation = findViewById(R.id.etEmgRelation)
        etEmgPhone = findViewById(R.id.etEmgPhone)
        etCurrentPassword = findViewById(R.id.etCurrentPassword)
        etNewPassword = findViewById(R.id.etNewPassword)
        etConfirmPassword = findViewById(R.id.etConfirmPassword)

        tvVerifyStatus = findViewById(R.id.tvVerifyStatus)
        tvVerifyRejectReason = findViewById(R.id.tvVerifyRejectReason)
        ivPreviewIdCard = findViewById(R.id.ivPreviewIdCard)
        ivPreviewFace = findViewById(R.id.ivPreviewFace)
        ivPreviewResidence = findViewById(R.id.ivPreviewResidence)
        btnVerifySubmit = findViewById(R.id.btnVerifySubmit)

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnSave).setOnClickListener { saveProfile() }

        // The vehicle section is hidden whatever the data says. etVehicle is still filled from the
        // server, but saveProfile does not send it.
        findViewById<View>(R.id.tvVehicleSection).visibility = View.GONE
        findViewById<View>(R.id.sectionVehicle).visibility = View.GONE

        // Each handler sets pendingTarget before it launches, because the shared result callbacks
        // use it to choose the slot.
        findViewById<Button>(R.id.btnIdGallery).setOnClickListener {
            pendingTarget = "id"
            pickImage.launch("image/*")
        }
        findViewById<Button>(R.id.btnIdCamera).setOnClickListener {
            pendingTarget = "id"
            takePreview.launch(null)
        }
        findViewById<Button>(R.id.btnFaceGallery).setOnClickListener {
            pendingTarget = "face"
            pickImage.launch("image/*")
        }
        findViewById<Button>(R.id.btnFaceCamera).setOnClickListener {
            pendingTarget = "face"
            takePreview.launch(null)
        }
        findViewById<Button>(R.id.btnResidenceGallery).setOnClickListener {
            pendingTarget = "residence"
            pickImage.launch("image/*")
        }
        findViewById<Button>(R.id.btnResidenceCamera).setOnClickListener {
            pendingTarget = "residence"
            takePreview.launch(null)
        }
        findViewById<Button>(R.id.btnVerifySubmit).setOnClickListener { submitIdentity() }
        findViewById<Button>(R.id.btnChangePassword).setOnClickListener { changePassword() }

        // Taps do nothing until a bitmap exists for that slot.
        ivPreviewIdCard.setOnClickListener { previewIdBitmap?.let { showFullImageDialog(it) } }
        ivPreviewFace.setOnClickListener { previewFaceBitmap?.let { showFullImageDialog(it) } }
        ivPreviewResidence.setOnClickListener {
            previewResidenceBitmap?.let { showFullImageDialog(it) }
        }

        loadData()
    }

    /**
     * Matching ignores case. Null, "none" and the empty string all show the unverified label, and
     * any unknown status is shown exactly as received.
     */
    private fun identityStatusLabel(raw: String?): String = when (raw?.lowercase()) {
        "pending" -> "검토 대기중"
        "approved" -> "인증 완료"
        "rejected" -> "반려"
        "none", "" -> "미인증"
        else -> raw ?: "미인증"
    }

    /**
     * Each preview setter stores the bitmap for the full-size dialog and makes its image view
     * visible.
     */
    private fun setIdPreview(bmp: Bitmap) {
        previewIdBitmap = bmp
        ivPreviewIdCard.setImageBitmap(bmp)
        ivPreviewIdCard.visibility = View.VISIBLE
    }

    private fun setFacePreview(bmp: Bitmap) {
        previewFaceBitmap = bmp
        ivPreviewFace.setImageBitmap(bmp)
        ivPreviewFace.visibility = View.VISIBLE
    }

    private fun setResidencePreview(bmp: Bitmap) {
        previewResidenceBitmap = bmp
        ivPreviewResidence.setImageBitmap(bmp)
        ivPreviewResidence.visibility = View.VISIBLE
    }

    /**
     * A slot counts as ready if a new file was picked or the server already has that photo.
     */
    private fun hasIdCardReady(): Boolean = idCardFile != null || serverHasIdCard
    private fun hasFaceReady(): Boolean = faceFile != null || serverHasFace
    private fun hasResidenceReady(): Boolean = residenceFile != null || serverHasResidence

    /**
     * Once the status is approved, the button is enabled only if all slots are ready and a new
     * residence copy was picked. Otherwise it is enabled whenever all slots are ready. Example:
     * approved, server holds all three photos, residenceFile null, so ready is true but
     * hasNewResidence is false; the button is disabled, dimmed to 0.45 and labelled "인증 완료".
     */
    private fun updateVerifySubmitUi() {
        val isApproved = loadedIdentityStatus.equals("approved", ignoreCase = true)
        val isPending = loadedIdentityStatus.equals("pending", ignoreCase = true)
        val hasNewResidence = residenceFile != null
        val ready = hasIdCardReady() && hasFaceReady() && hasResidenceReady()
        val canSubmit = if (isApproved) ready && hasNewResidence else ready
        btnVerifySubmit.isEnabled = canSubmit
        btnVerifySubmit.alpha = if (canSubmit) 1f else 0.45f
        btnVerifySubmit.text = when {
            isApproved && hasNewResidence -> "등본 추가 제출"
            isApproved -> "인증 완료"
            isPending && ready -> "검토 요청 (제출)"
            else -> "본인인증 제출"
        }
    }

    private fun getSessionCookie(): String {
        return ApiSession.sessionCookieHeader(this)
    }

    /** 서버가 절대 URL로 주면 그대로, 상대경로면 base와 합친다. */
    private fun absoluteAssetUrl(rel: String?): String? {
        if (rel.isNullOrBlank()) return null
        // Both "http" and "https" URLs pass through unchanged.
        if (rel.startsWith("http")) return rel
        val b = StaffServerUrl.base(this)
        val path = if (rel.startsWith("/")) rel else "/$rel"
        return "$b$path"
    }

    /**
     * Blocking call, used only from the background thread in applyProfileJson. It sends the
     * session cookie so protected images load. Any exception, including a timeout after 15
     * seconds, yields null, and decodeStream also returns null for data it cannot decode.
     */
    private fun loadBitmapFromUrl(urlStr: String): Bitmap? {
        return try {
            val conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            val cookie = getSessionCookie()
            if (cookie.isNotBlank()) {
                conn.setRequestProperty("Cookie", cookie)
            }
            conn.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows the bitmap in a dialog with a single close button; the view grows to the image's
     * aspect ratio.
     */
    private fun showFullImageDialog(bmp: Bitmap) {
        val imageView = ImageView(this).apply {
            setImageBitmap(bmp)
            adjustViewBounds = true
            setPadding(0, 32, 0, 32)
        }
        AlertDialog.Builder(this)
            .setView(imageView)
            .setPositiveButton("닫기", null)
            .show()
    }

    /**
     * Returns without any change if the response has no "driver" object. When loadServerPhotos is
     * false, fields and status are refreshed but the preview images are left as they are.
     */
    private fun applyProfileJson(me: JSONObject, loadServerPhotos: Boolean) {
        val driver = me.optJSONObject("driver") ?: return
        // Emergency fields come from a separate "emergency" object when one is present, and from
        // the driver object otherwise.
        val emg = me.optJSONObject("emergency") ?: driver

        etName.setText(driver.optString("name", ""))
        etPhone.setText(driver.optString("phone", ""))
        etVehicle.setText(driver.optString("vehicle_number", ""))
        etAddress.setText(driver.optString("home_address", ""))
        etEmgName.setText(emg.optString("emergency_name", ""))
        etEmgRelation.setText(emg.optString("emergency_relation", ""))
        etEmgPhone.setText(emg.optString("emergency_phone", ""))

        hasVehicle = etVehicle.text.toString().isNotBlank()

        // optString defaults to empty, and blank values are treated as "no photo on the server".
        val idRel = driver.optString("id_card_url", "").takeIf { it.isNotBlank() }
        val faceRel = driver.optString("face_url", "").takeIf { it.isNotBlank() }
        val resRel = driver.optString("residence_copy_url", "").takeIf { it.isNotBlank() }
        serverHasIdCard = idRel != null
        serverHasFace = faceRel != null
        serverHasResidence = resRel != null

        val st = driver.optString("identity_status", "")
        loadedIdentityStatus = st
        val reason = driver.optString("identity_reject_reason", "").trim()
        tvVerifyStatus.text = "인증 상태: ${identityStatusLabel(st)}"
        // The approval note is always shown when approved. A rejection reason is shown only if the
        // server sent a non-blank one.
        if (st.equals("approved", ignoreCase = true)) {
            tvVerifyRejectReason.text = "관리자에 의해 본인인증이 승인되었습니다."
            tvVerifyRejectReason.visibility = View.VISIBLE
        } else if (st.equals("rejected", ignoreCase = true) && reason.isNotBlank()) {
            tvVerifyRejectReason.text = "반려 사유: $reason"
            tvVerifyRejectReason.visibility = View.VISIBLE
        } else {
            tvVerifyRejectReason.text = ""
            tvVerifyRejectReason.visibility = View.GONE
        }

        // Runs after the server flags and status are set, since readiness and labels depend on
        // both.
        updateVerifySubmitUi()

        if (!loadServerPhotos) return

        // The three downloads run one after another on one thread, then a single UI post applies
        // them all.
        thread {
            val idb = absoluteAssetUrl(idRel)?.let { loadBitmapFromUrl(it) }
            val fb = absoluteAssetUrl(faceRel)?.let { loadBitmapFromUrl(it) }
            val rb = absoluteAssetUrl(resRel)?.let { loadBitmapFromUrl(it) }
            runOnUiThread {
                if (idb != null) setIdPreview(idb) else {
                    previewIdBitmap = null
                    ivPreviewIdCard.setImageDrawable(null)
                    ivPreviewIdCard.visibility = View.GONE
                }
                if (fb != null) setFacePreview(fb) else {
                    previewFaceBitmap = null
                    ivPreviewFace.setImageDrawable(null)
                    ivPreviewFace.visibility = View.GONE
                }
                // The residence preview is kept when the server has none but a local residence
                // file is picked, so a pending pick stays visible. The ID and face previews are
                // cleared whenever their download yields nothing.
                if (rb != null) setResidencePreview(rb) else if (residenceFile == null) {
                    previewResidenceBitmap = null
                    ivPreviewResidence.setImageDrawable(null)
                    ivPreviewResidence.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Any failure other than an expired session only shows a toast; the form stays as laid out.
     */
    private fun loadData() {
        thread {
            try {
                val me = ApiSession.getJson(this, "${apiBase()}/me")
                runOnUiThread { applyProfileJson(me, loadServerPhotos = true) }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread {
                    toast("프로필 로드 실패: ${e.message}")
                }
            }
        }
    }

    /**
     * Only the name is required. The save button is disabled during the request to block repeat
     * taps, and re-enabled on every outcome.
     */
    private fun saveProfile() {
        if (etName.text.toString().trim().isEmpty()) {
            toast("이름을 입력하세요.")
            return
        }
        findViewById<Button>(R.id.btnSave).isEnabled = false
        thread {
            try {
                val profile = JSONObject().apply {
                    put("name", etName.text.toString().trim())
                    put("phone", etPhone.text.toString().trim())
                    put("home_address", etAddress.text.toString().trim())
                    put("emergency_name", etEmgName.text.toString().trim())
                    put("emergency_relation", etEmgRelation.text.toString().trim())
                    put("emergency_phone", etEmgPhone.text.toString().trim())
                }
                // The PATCH response is applied without downloading photos again; the activity
                // closes right after.
                val me = ApiSession.patchJson(this, "${apiBase()}/me", profile)
                runOnUiThread {
                    applyProfileJson(me, loadServerPhotos = false)
                    toast("저장되었습니다.")
                    findViewById<Button>(R.id.btnSave).isEnabled = true
                    finish()
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread {
                    findViewById<Button>(R.id.btnSave).isEnabled = true
                    SessionNav.relaunchToLogin(this, e)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    findViewById<Button>(R.id.btnSave).isEnabled = true
                    toast("저장 실패: ${e.message}")
                }
            }
        }
    }

    /**
     * Validation happens on the device first: all three fields must be non-blank, and the new
     * password must have at least 8 characters and match the confirmation. Example: "abc12345" has
     * 8 characters and passes. Values are not trimmed, so surrounding spaces are sent as typed.
     */
    private fun changePassword() {
        val currentPassword = etCurrentPassword.text.toString()
        val newPassword = etNewPassword.text.toString()
        val confirmPassword = etConfirmPassword.text.toString()

        if (currentPassword.isBlank() || newPassword.isBlank() || confirmPassword.isBlank()) {
            toast("현재 비밀번호와 새 비밀번호를 입력하세요.")
            return
        }
        if (newPassword.length < 8) {
            toast("새 비밀번호는 8자 이상이어야 합니다.")
            return
        }
        if (newPassword != confirmPassword) {
            toast("새 비밀번호 확인이 일치하지 않습니다.")
            return
        }

        val changeBtn = findViewById<Button>(R.id.btnChangePassword)
        changeBtn.isEnabled = false
        thread {
            try {
                val body = JSONObject().apply {
                    put("currentPassword", currentPassword)
                    put("newPassword", newPassword)
                    put("confirmPassword", confirmPassword)
                }
                val result = ApiSession.patchJson(this, "${apiBase()}/me/password", body)
                runOnUiThread {
                    changeBtn.isEnabled = true
                    etCurrentPassword.setText("")
                    etNewPassword.setText("")
                    etConfirmPassword.setText("")
                    // The server's message is shown when it sends one; otherwise a default success
                    // text appears.
                    toast(result.optString("message", "비밀번호가 변경되었습니다."))
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread {
                    changeBtn.isEnabled = true
                    SessionNav.relaunchToLogin(this, e)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    changeBtn.isEnabled = true
                    toast("비밀번호 변경 실패: ${e.message}")
                }
            }
        }
    }

    /**
     * Repeats the checks behind the button state and adds the name check. It then runs three steps
     * in order: save the profile, upload the files, reload /me. If any step throws, the later
     * steps are skipped and the local files stay for a retry.
     */
    private fun submitIdentity() {
        if (loadedIdentityStatus.equals("approved", ignoreCase = true) && residenceFile == null) {
            toast("이미 본인인증이 완료되었습니다.")
            return
        }
        if (etName.text.toString().trim().isEmpty()) {
            toast("이름을 입력하세요.")
            return
        }
        if (!hasIdCardReady()) {
            toast("주민등록증 사진을 선택하세요.")
            return
        }
        if (!hasFaceReady()) {
            toast("본인 얼굴 사진을 선택하세요.")
            return
        }
        if (!hasResidenceReady()) {
            toast("등본 사진을 선택하세요.")
            return
        }
        // Only newly picked images go into the upload. Slots the server already holds are left out
        // of the request.
        val files = mutableMapOf<String, ApiSession.UploadFile>()
        idCardFile?.let { files["id_card"] = it }
        faceFile?.let { files["face"] = it }
        residenceFile?.let { files["residence_copy"] = it }
        thread {
            try {
                ApiSession.patchJson(this, "${apiBase()}/me", JSONObject().apply {
                    put("name", etName.text.toString().trim())
                    put("phone", etPhone.text.toString().trim())
                    put("home_address", etAddress.text.toString().trim())
                    put("emergency_name", etEmgName.text.toString().trim())
                    put("emergency_relation", etEmgRelation.text.toString().trim())
                    put("emergency_phone", etEmgPhone.text.toString().trim())
                })
                val r = ApiSession.postMultipart(this, "${apiBase()}/me/identity", files)
                // The profile is reloaded so the new status and photo URLs drive the UI.
                val me = ApiSession.getJson(this, "${apiBase()}/me")
                runOnUiThread {
                    // The local files are cleared before applyProfileJson runs, so readiness then
                    // rests only on what the server reports.
                    idCardFile = null
                    faceFile = null
                    residenceFile = null
                    applyProfileJson(me, loadServerPhotos = true)
                    toast(r.optString("message", "본인인증 제출 완료"))
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread {
                    toast("본인인증 제출 실패: ${e.message}")
                }
            }
        }
    }

    /**
     * A cancelled pick (null uri) or a stream that cannot be opened leaves everything unchanged.
     * The whole content is read into memory and labelled JPEG whatever its real type. The file is
     * stored even if the bytes cannot be decoded for a preview.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        val input = contentResolver.openInputStream(uri) ?: return@registerForActivityResult
        val bytes = input.use { it.readBytes() }
        when (pendingTarget) {
            "id" -> {
                idCardFile = ApiSession.UploadFile("id_card.jpg", "image/jpeg", bytes)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { setIdPreview(it) }
                toast("주민등록증 이미지 선택됨")
            }
            "residence" -> {
                residenceFile = ApiSession.UploadFile("residence_copy.jpg", "image/jpeg", bytes)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { setResidencePreview(it) }
                toast("등본 이미지 선택됨")
            }
            else -> {
                faceFile = ApiSession.UploadFile("face.jpg", "image/jpeg", bytes)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { setFacePreview(it) }
                toast("얼굴 이미지 선택됨")
            }
        }
        updateVerifySubmitUi()
    }

    /**
     * TakePicturePreview returns a small bitmap, or null on cancel. It is compressed to JPEG at
     * quality 92 for upload, while the bitmap itself is used for the preview.
     */
    private val takePreview = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: Bitmap? ->
        if (bmp == null) return@registerForActivityResult
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 92, baos)
        val bytes = baos.toByteArray()
        when (pendingTarget) {
            "id" -> {
                idCardFile = ApiSession.UploadFile("id_card_camera.jpg", "image/jpeg", bytes)
                setIdPreview(bmp)
                toast("주민등록증 사진 촬영됨")
            }
            "residence" -> {
                residenceFile = ApiSession.UploadFile("residence_copy_camera.jpg", "image/jpeg", bytes)
                setResidencePreview(bmp)
                toast("등본 사진 촬영됨")
            }
            else -> {
                faceFile = ApiSession.UploadFile("face_camera.jpg", "image/jpeg", bytes)
                setFacePreview(bmp)
                toast("얼굴 사진 촬영됨")
            }
        }
        updateVerifySubmitUi()
    }


    /**
     * Short toast used for all user feedback on this screen.
     */
    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
