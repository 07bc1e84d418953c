/*
 * Shows a chapter's images and, when the chapter is the user's own, lets the user add cropped
 * images and publish them. Images are loaded from the Firestore images collection by chapter id
 * into one list, and each crop result goes into both that list and a pending list. The upload
 * button sends the pending files to Firebase Storage one at a time, each step starting the next
 * from its completion listener. It then adds one Firestore document per pending image in the same
 * way. Success toasts and leaves the screen; any failure hides the loading and stops the chain.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToastRes
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBImage
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.utils.AppLogger

class AddChapterFragment : BaseFragment() {

    private var currentUser: FirebaseUser? = null

    /**
     * Read in onActivityCreated from the arguments that setChapter writes, which a fragment that
     * the system restores gets back.
     */
    private lateinit var chapter: FBChapter
    /**
     * Decides whether the add and upload buttons are shown; read from the arguments, false when
     * absent.
     */
    private var isMyManga = false
    private lateinit var imageAdapter: FbImageAdapter

    private lateinit var chapterCollection: CollectionReference
    private lateinit var imageCollection: CollectionReference

    private lateinit var imagesRef: StorageReference
    /**
     * Everything the list shows: loaded images plus new crops. Pending entries are the same
     * objects, so setting a download URL on one also changes the shown entry.
     */
    private val images = arrayListOf<FBImage>()
    /**
     * Crops not yet published, in the order they were added. Nothing clears it, so a later upload
     * press sends all of them again.
     */
    private val pendingImages = arrayListOf<FBImage>()

    /**
     * Index of the image uploadImage is working on; the upload button resets it to -1 so each
     * press starts from the first pending image.
     */
    var currentIndex = -1
    /**
     * Index of the last document saved. Unlike currentIndex it is not reset per press, so saving
     * resumes after the last success.
     */
    private var saveIndex = -1

    /**
     * Writes both values into a new arguments Bundle, replacing any earlier one; onActivityCreated
     * throws if this was never called.
     */
    fun setChapter(fbChapter: FBChapter, isMyManga: Boolean) {
        arguments = Bundle().apply { putParcelable("fbChapter", fbChapter); putBoolean("isMyManga", isMyManga) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        chapter = arguments!!.getParcelable("fbChapter")!!
        isMyManga = arguments!!.getBoolean("isMyManga")
        currentUser = FirebaseAuth.getInstance().currentUser
        chapterCollection = FirebaseFirestore.getInstance().collection("chapters")
        imageCollection = FirebaseFirestore.getInstance().collection("images")

        imagesRef = FirebaseStorage.getInstance().reference.child("images")
        setupViews()
    }

    private fun setupViews() {
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        activity.findViewById<Toolbar>(R.id.toolbar).title = chapter.title
        activity.supportActionBar?.setTitle(chapter.title)
        imageAdapter = FbImageAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv_image).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = imageAdapter
        }

        // Must come after imageAdapter is assigned, because the success listener in loadImages
        // calls it.
        loadImages()

        if (isMyManga) {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btn_add_image).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_right).visibility = View.GONE
        }

        requireView().findViewById<FloatingActionButton>(R.id.btn_add_image)
            .onClickDebounced { openCropper() }
        requireView().findViewById<TextView>(R.id.btn_right).onClickDebounced {
            currentIndex = -1
            showLoading()
            // Every end of the chain (full success, upload failure or save failure) calls
            // hideLoading to match this showLoading.
            uploadImage()
        }
    }

    /**
     * Appends each image whose idChapter equals this chapter's id, then refreshes the adapter;
     * only success is listened for, so on failure the list stays as it was.
     */
    private fun loadImages() {
        imageCollection
            .whereEqualTo("idChapter", chapter.id)
            .get()
            .addOnSuccessListener { snapshot ->
                snapshot?.forEach {
                    val fbImage = it.toObject(FBImage::class.java)
                    images.add(fbImage)
                }
                imageAdapter.setImages(images)
            }
    }


    // Uploads pending images to storage one by one, then saves their documents
    private fun uploadImage() {
        currentIndex += 1
        // Worked case: with three pending images, calls run for indexes 0, 1 and 2; at index 3 the
        // check fails and saving starts.
        if (currentIndex < pendingImages.size) {
            val pendingImage = pendingImages[currentIndex]
            // The name joins the user's uid, or an empty string when signed out, with "-img-", a
            // timestamp value, the image's index and ".jpg".
            val imageName = (currentUser?.uid ?: "") + "-img-" + Timestamp.now().seconds + "-" + currentIndex + ".jpg"
            val imagePathRef = imagesRef.child(imageName)
            try {
                val metadata = StorageMetadata.Builder()
                    .setContentType("image/jpg")
                    .build()
                // putFile uploads the local crop URI. continueWithTask rethrows a failed upload's
                // exception so that the completion listener sees a failure; otherwise it chains on
                // to fetching the file's download URL.
                imagePathRef
                    .putFile(Uri.parse(pendingImage.image), metadata)
                    .continueWithTask { task ->
                        if (!task.isSuccessful) {
                            throw task.exception!!
                        }
                        imagePathRef.downloadUrl
                    }
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val downloadUri = task.result
                            AppLogger.log("Image uri = $downloadUri")
                            // Replaces the local URI with the download URL, which is what the
                            // saved document will hold, then recurses for the next image.
                            pendingImage.image = downloadUri.toString()
                            uploadImage()
                        } else {
                            // A failed upload or URL fetch ends the chain here, and saving does
                            // not start.
                            hideLoading()
                            showToastRes(R.string.upload_image_fail)
                        }
                    }
            } catch (e: Exception) {
                hideLoading()
                showToastRes(R.string.upload_image_fail)
            }
        } else {
            saveImageDocuments()
        }
    }

    /**
     * Saves documents one by one. A failure is logged by AddImageFailureListener, hides the loading
     * and says so; the next upload press saves from the failed document on.
     */
    private fun saveImageDocuments() {
        saveIndex += 1
        if (saveIndex < pendingImages.size) {
            val document = pendingImages[saveIndex]
            imageCollection
                .add(document)
                .addOnSuccessListener {
                    saveImageDocuments()
                }
                .addOnFailureListener(AddImageFailureListener)
                .addOnFailureListener {
                    // Steps back so the next run retries this document. For example, with three
                    // pending and index 1 failing, saveIndex returns to 0; after the next press
                    // re-uploads the files, it rises to 1 again and retries that document.
                    saveIndex -= 1
                    hideLoading()
                    showToastRes(R.string.upload_image_fail)
                }
        } else {
            // Full success: stops loading, reports it and leaves the screen through the back
            // action.
            hideLoading()
            showToastRes(R.string.success)
            requireActivity().onBackPressed()
        }
    }

    private fun openCropper() {
        // launches the crop screen for a new chapter image
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("Manga Cover")
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setCropMenuCropButtonTitle("Done")
            .start(requireContext(), this)
    }

    /**
     * Handles only the crop request. A cancelled crop, which gives neither OK nor the error code,
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                AppLogger.log("Image uri = ${result.uri}")
                // The new image carries this chapter's id and the local crop URI until uploadImage
                // replaces it with the download URL.
                val fbImage = FBImage("", chapter.id, result.uri.toString())
                pendingImages.add(fbImage)
                images.add(fbImage)
                imageAdapter.setImages(images)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(requireContext(), "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }

}
