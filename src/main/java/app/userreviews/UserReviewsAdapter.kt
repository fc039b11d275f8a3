/*
 * Shows the loader's review list in a RecyclerView, one item_my_reviews row per review, and sends
 * row actions and near-end scrolling back to UserReviewsFragment. userReviews is the same list the
 * loader fills, so changes appear once the fragment notifies the adapter.
 */
package app.userreviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JRatings

class UserReviewsAdapter(val fragment: UserReviewsFragment, var userReviews: ArrayList<JRatings>) :
    RecyclerView.Adapter<UserReviewViewHolder>() {

    override fun onBindViewHolder(holder: UserReviewViewHolder, position: Int) {
        holder.bind(userReviews[position], {
            fragment.openEditReview(userReviews[position])
        }, {
            fragment.openDeal(userReviews[position].deal)
        })
        // Ask for the next page when the list nears its end
        if (position > userReviews.size - 3) {
            // Only the last two positions trigger this. With 20 items, binding positions 18 and 19
            // calls loadMore, and the loader ignores calls while a request is running.
            fragment.loadMore()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserReviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reviews, parent, false)
        return UserReviewViewHolder(view)
    }

    override fun getItemCount(): Int {
        return userReviews.size
    }

}
