/*
 * Screen for creating a manga entry. Tapping the cover opens a 2:3 cropper, and a successful crop
 * stores the image URI in cropImageUri. The create button uploads that file to the covers folder
 * in Firebase Storage and then asks for its download URL. saveManga takes that URL, reads the
 * title and description fields, adds an FBManga document to the mangas collection and leaves the
 * screen. onActivityCreated sets up the Firebase references and click handlers, so it must run
 * before either upload or save.
 */
package obvelor.com.mangaauto.ui.fake.addmanga

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Nullable
import androidx.appcompat.widget.Toolbar

import obvelor.com.mangaauto.utils.AppLogger
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToastRes
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.ui.base.BaseFragment

class AddMangaFragment : BaseFragment() {

    /**
     * Read once in onActivityCreated; when it is null, the uid and display name written later
     * become empty strings.
     */
    private var currentUser: FirebaseUser? = null
    private lateinit var coversRef: StorageReference
    private lateinit var firestore: FirebaseFirestore
    private lateinit var mangaCollection: CollectionReference
    /**
     * Set only by a successful crop result. While it is null, the create button uploads and saves
     * nothing.
     */
    private var cropImageUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_manga, container, false)
    }

    override fun onActivityCreated(@Nullable savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val auth = FirebaseAuth.getInstance()
        currentUser = auth.currentUser

        // Every cover is stored directly under the covers folder, so uniqueness rests on the
        // filename built in uploadCover.
        coversRef = FirebaseStorage.getInstance().reference.child("covers")

        firestore = FirebaseFirestore.getInstance()

        mangaCollection = firestore.collection("mangas")

        // Both handlers are debounced, so quick repeated taps do not start a second crop or a
        // second upload.
        requireView().apply {
            findViewById<ImageView>(R.id.img_manga_cover).onClickDebounced {
                startCropImage()
            }
            findViewById<TextView>(R.id.btn_create_manga).onClickDebounced {
                uploadCover()
            }
        }

        (activity as androidx.appcompat.app.AppCompatActivity).run {
            // Installs the layout's toolbar as the host activity's action bar, with a back arrow
            // that triggers the activity's back handling.
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }

            findViewById<Toolbar>(R.id.toolbar).title = "Add Manga"
        }
    }

    private fun uploadCover() {
        val metadata = StorageMetadata.Builder()
            .setContentType("image/jpg")
            .build()

        // The name joins the uid, a dash and the current Unix seconds. Uid "abc" at second 1000
        // gives "abc-1000.jpg", and with no signed-in user it gives "-1000.jpg".
        val filename = currentUser?.uid.orEmpty() + "-" + Timestamp.now().seconds + ".jpg"

        var imageRef = coversRef.child(filename)

        // Upload the cropped cover, then fetch its download URL
        cropImageUri?.let { imageUri ->
            imageRef.putFile(imageUri, metadata)
                .continueWithTask {

                   // Rethrowing the upload error fails the chained task, so the listener below
                   // takes its failure branch instead of asking for a URL to a file that was never
                   // written.
                   if(!it.isSuccessful) {
                      throw it.exception!!
                   }

                   // Returning this task makes the chain's result the download Uri rather than the
                   // upload snapshot.
                   imageRef.downloadUrl
                }
                .addOnCompleteListener {
                    // A screen left before the upload ended saves and shows nothing.
                    if (view == null) return@addOnCompleteListener
                    if(it.isSuccessful) {
                        val downloadUri = it.result
                        AppLogger.log("downloadUri + $downloadUri")
                        saveManga(downloadUri.toString())
                    } else {
                        AppLogger.log("downloadUri + failures")
                        showToastRes(R.string.upload_image_fail)
                    }
                }
        }


    }

    /**
     * The empty id is not used as the document key, because add lets Firestore generate one, and
     * the success listener logs that generated id.
     */
    private fun saveManga(coverUrl: String) {
        val manga = FBManga(
            id = "",
            title = requireView().findViewById<EditText>(R.id.tv_manga_title).text.trim().toString(),
            authorName = currentUser?.displayName.orEmpty(),
            authorId = currentUser?.uid.orEmpty(),
            description = requireView().findViewById<EditText>(R.id.tv_description).text.trim().toString(),
            urlCover = coverUrl
        )

        mangaCollection.add(manga).addOnSuccessListener {
            AppLogger.log("MangaId added = ${it.id}")
            // activity is nullable here because the write may finish after the fragment has
            // detached; in that case nothing happens.
            activity?.onBackPressed()

        }.addOnFailureListener(ErrorLogger)

    }

    /**
     * Logs a fixed message only; the user gets no toast when the Firestore write fails.
     */
    private object ErrorLogger : OnFailureListener {
        override fun onFailure(e: Exception) {
            AppLogger.log("Error add manga")
        }
    }

    private fun startCropImage() {
            // The requested size of 180 by 270 keeps the 2:3 aspect ratio. Passing this fragment
            // sends the result to its onActivityResult.
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Manga Cover")
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setAspectRatio(2,3)
                .setRequestedSize(180, 270, CropImageView.RequestSizeOptions.SAMPLING)
                .start(requireContext(), this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored. A cancelled crop leaves both the image
        // view and cropImageUri unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<ImageView>(R.id.img_manga_cover)
                    .setImageURI(result.uri)
                AppLogger.log("Image uri = ${result.uri}")
                cropImageUri = result.uri
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(requireContext(), "Cropping failed: ${result.error}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startCrop(imageUri: Uri) {
        // Starting from the activity rather than the fragment sends this crop's result to the
        // activity, not to onActivityResult here.
        CropImage.activity(imageUri).start(requireActivity())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE -> {
                val imageUri = cropImageUri
                // Re-cropping needs both an existing cropImageUri and a granted first permission.
                // An empty grant array counts as a denial.
                if (imageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCrop(imageUri)
                } else {
                    Toast.makeText(requireContext(), "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
