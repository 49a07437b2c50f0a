/*
 * Holds direct references to the views of the activity_personal_info layout, whose root is a
 * LinearLayout. Callers get an instance either from inflate, which inflates the layout and hands
 * the resulting root to bind, or from bind on a view that is already inflated. bind looks up each
 * required child by id and passes them all to the private constructor, so every final field is
 * assigned exactly once and none of them is null once an instance exists. getRoot hands back the
 * root view, which is what an activity passes to setContentView or a caller adds to a container.
 */
package net.melnotro.staff.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.melnotro.staff.R;

/**
 * Each instance belongs to one inflated hierarchy, and its references stay fixed for the life of
 * the object; create a new binding for each new inflation.
 */
public final class ActivityPersonalInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object that was passed to bind,
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The back control is an ImageButton, while every other button here is an AppCompatButton; code
   * that sets text on buttons must not treat this one like the rest.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnChangePassword;

  @NonNull
  public final AppCompatButton btnFaceCamera;

  @NonNull
  public final AppCompatButton btnFaceGallery;

  @NonNull
  public final AppCompatButton btnIdCamera;

  @NonNull
  public final AppCompatButton btnIdGallery;

  @NonNull
  public final AppCompatButton btnResidenceCamera;

  @NonNull
  public final AppCompatButton btnResidenceGallery;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final AppCompatButton btnVehicleNo;

  @NonNull
  public final AppCompatButton btnVehicleYes;

  @NonNull
  public final AppCompatButton btnVerifySubmit;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etCurrentPassword;

  @NonNull
  public final EditText etEmgName;

  @NonNull
  public final EditText etEmgPhone;

  @NonNull
  public final EditText etEmgRelation;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVehicle;

  @NonNull
  public final ImageView ivPreviewFace;

  @NonNull
  public final ImageView ivPreviewIdCard;

  @NonNull
  public final ImageView ivPreviewResidence;

  /**
   * A nested LinearLayout container inside the root rather than the root itself. Changing its
   * visibility shows or hides all of its children together.
   */
  @NonNull
  public final LinearLayout sectionVehicle;

  @NonNull
  public final TextView tvVehicleSection;

  @NonNull
  public final TextView tvVerifyRejectReason;

  @NonNull
  public final TextView tvVerifyStatus;

  /**
   * Private so that bind is the only way to build an instance, after it has checked every argument
   * for null. The parameter order must stay in step with the call in bind, because many arguments
   * share a type and a swap would still compile.
   */
  private ActivityPersonalInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull AppCompatButton btnChangePassword, @NonNull AppCompatButton btnFaceCamera,
      @NonNull AppCompatButton btnFaceGallery, @NonNull AppCompatButton btnIdCamera,
      @NonNull AppCompatButton btnIdGallery, @NonNull AppCompatButton btnResidenceCamera,
      @NonNull AppCompatButton btnResidenceGallery, @NonNull AppCompatButton btnSave,
      @NonNull AppCompatButton btnVehicleNo, @NonNull AppCompatButton btnVehicleYes,
      @NonNull AppCompatButton btnVerifySubmit, @NonNull EditText etAddress,
      @NonNull EditText etConfirmPassword, @NonNull EditText etCurrentPassword,
      @NonNull EditText etEmgName, @NonNull EditText etEmgPhone, @NonNull EditText etEmgRelation,
      @NonNull EditText etName, @NonNull EditText etNewPassword, @NonNull EditText etPhone,
      @NonNull EditText etVehicle, @NonNull ImageView ivPreviewFace,
      @NonNull ImageView ivPreviewIdCard, @NonNull ImageView ivPreviewResidence,
      @NonNull LinearLayout sectionVehicle, @NonNull TextView tvVehicleSection,
      @NonNull TextView tvVerifyRejectReason, @NonNull TextView tvVerifyStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangePassword = btnChangePassword;
    this.btnFaceCamera = btnFaceCamera;
    this.btnFaceGallery = btnFaceGallery;
    this.btnIdCamera = btnIdCamera;
    this.btnIdGallery = btnIdGallery;
    this.btnResidenceCamera = btnResidenceCamera;
    this.btnResidenceGallery = btnResidenceGallery;
    this.btnSave = btnSave;
    this.btnVehicleNo = btnVehicleNo;
    this.btnVehicleYes = btnVehicleYes;
    this.btnVerifySubmit = btnVerifySubmit;
    this.etAddress = etAddress;
    this.etConfirmPassword = etConfirmPassword;
    this.etCurrentPassword = etCurrentPassword;
    this.etEmgName = etEmgName;
    this.etEmgPhone = etEmgPhone;
    this.etEmgRelation = etEmgRelation;
    this.etName = etName;
    this.etNewPassword = etNewPassword;
    this.etPhone = etPhone;
    this.etVehicle = etVehicle;
    this.ivPreviewFace = ivPreviewFace;
    this.ivPreviewIdCard = ivPreviewIdCard;
    this.ivPreviewResidence = ivPreviewResidence;
    this.sectionVehicle = sectionVehicle;
    this.tvVehicleSection = tvVehicleSection;
    this.tvVerifyRejectReason = tvVerifyRejectReason;
    this.tvVerifyStatus = tvVerifyStatus;
  }

  /**
   * Returns the layout root, not a parent container, even when inflate attached the root to a
   * parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot build layout params for the root, so the root's layout_*
   * attributes from XML are dropped until the root is placed in a container. That fits
   * setContentView, which supplies its own parent.
   */
  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when the caller wants attachment. With true, LayoutInflater
    // returns the parent instead of the inflated root, and bind would then look for children under
    // the wrong view. The parent is still used to generate the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_personal_info, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the freshly inflated root, so it can only fail if the layout file and these
    // fields have fallen out of sync.
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInfoBinding bind(@NonNull View rootView) {
    // Looks up every required child view; on the first one missing, breaks out
    // with its id so the error can name it.
    int id;
    // The labelled block ends in a return, so the code after it runs only through a break. At that
    // point id holds the id of the first lookup that came back null. For example, if etAddress is
    // missing, the twelve button lookups succeed, id is set to R.id.etAddress, the block is left,
    // and the error names etAddress; later ids are never checked.
    missingId: {
      id = R.id.btnBack;
      // findChildViewById returns null when no view carries the id. Its generic result is cast to
      // the declared local type, so a view that has the right id but a different class fails with
      // a ClassCastException rather than the missing-view error.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangePassword;
      AppCompatButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      id = R.id.btnFaceCamera;
      AppCompatButton btnFaceCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceCamera == null) {
        break missingId;
      }

      id = R.id.btnFaceGallery;
      AppCompatButton btnFaceGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceGallery == null) {
        break missingId;
      }

      id = R.id.btnIdCamera;
      AppCompatButton btnIdCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnIdCamera == null) {
        break missingId;
      }

      id = R.id.btnIdGallery;
      AppCompatButton btnIdGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnIdGallery == null) {
        break missingId;
      }

      id = R.id.btnResidenceCamera;
      AppCompatButton btnResidenceCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnResidenceCamera == null) {
        break missingId;
      }

      id = R.id.btnResidenceGallery;
      AppCompatButton btnResidenceGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnResidenceGallery == null) {
        break missingId;
      }

      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnVehicleNo;
      AppCompatButton btnVehicleNo = ViewBindings.findChildViewById(rootView, id);
      if (btnVehicleNo == null) {
        break missingId;
      }

      id = R.id.btnVehicleYes;
      AppCompatButton btnVehicleYes = ViewBindings.findChildViewById(rootView, id);
      if (btnVehicleYes == null) {
        break missingId;
      }

      id = R.id.btnVerifySubmit;
      AppCompatButton btnVerifySubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifySubmit == null) {
        break missingId;
      }

      id = R.id.etAddress;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etCurrentPassword;
      EditText etCurrentPassword = ViewBindings.findChildViewById(rootView, id);
      if (etCurrentPassword == null) {
        break missingId;
      }

      id = R.id.etEmgName;
      EditText etEmgName = ViewBindings.findChildViewById(rootView, id);
      if (etEmgName == null) {
        break missingId;
      }

      id = R.id.etEmgPhone;
      EditText etEmgPhone = ViewBindings.findChildViewById(rootView, id);
      if (etEmgPhone == null) {
        break missingId;
      }

      id = R.id.etEmgRelation;
      EditText etEmgRelation = ViewBindings.findChildViewById(rootView, id);
      if (etEmgRelation == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etVehicle;
      EditText etVehicle = ViewBindings.findChildViewById(rootView, id);
      if (etVehicle == null) {
        break missingId;
      }

      id = R.id.ivPreviewFace;
      ImageView ivPreviewFace = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewFace == null) {
        break missingId;
      }

      id = R.id.ivPreviewIdCard;
      ImageView ivPreviewIdCard = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewIdCard == null) {
        break missingId;
      }

      id = R.id.ivPreviewResidence;
      ImageView ivPreviewResidence = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewResidence == null) {
        break missingId;
      }

      // The lookup searches the whole hierarchy under the root, not just its direct children, so
      // views inside this container are found the same way as top-level ones.
      id = R.id.sectionVehicle;
      LinearLayout sectionVehicle = ViewBindings.findChildViewById(rootView, id);
      if (sectionVehicle == null) {
        break missingId;
      }

      id = R.id.tvVehicleSection;
      TextView tvVehicleSection = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleSection == null) {
        break missingId;
      }

      id = R.id.tvVerifyRejectReason;
      TextView tvVerifyRejectReason = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyRejectReason == null) {
        break missingId;
      }

      id = R.id.tvVerifyStatus;
      TextView tvVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyStatus == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only after every lookup has succeeded. A root
      // of another class therefore throws a ClassCastException here, not the missing-view
      // NullPointerException.
      return new ActivityPersonalInfoBinding((LinearLayout) rootView, btnBack, btnChangePassword,
          btnFaceCamera, btnFaceGallery, btnIdCamera, btnIdGallery, btnResidenceCamera,
          btnResidenceGallery, btnSave, btnVehicleNo, btnVehicleYes, btnVerifySubmit, etAddress,
          etConfirmPassword, etCurrentPassword, etEmgName, etEmgPhone, etEmgRelation, etName,
          etNewPassword, etPhone, etVehicle, ivPreviewFace, ivPreviewIdCard, ivPreviewResidence,
          sectionVehicle, tvVehicleSection, tvVerifyRejectReason, tvVerifyStatus);
    }
    // Resolves the id through the root's own Resources, so the reported name comes from the same
    // package that supplied the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the full resource name, such as "net.melnotro.staff:id/btnSave", so a layout
    // edit that drops or renames a view fails on first bind instead of leaving a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
