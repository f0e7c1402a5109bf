package workout

import org.json.JSONArray
import org.json.JSONObject

/**
 * One timed exercise of a workout; duration is in seconds. Lists travel between screens as a JSON
 * array of {title, desc, duration, loop, video}.
 */
data class Exercise(
    val title: String,
    val desc: String?,
    val duration: Long,
    val loop: Int,
    val video: String?
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String?): List<Exercise> {
            val array = JSONArray(json)
            return (0 until array.length()).map { i ->
                val item = array.getJSONObject(i)
                Exercise(
                    item.getString("title"),
                    item.optString("desc", null),
                    item.getLong("duration"),
                    item.optInt("loop", 0),
                    item.optString("video", null)
                )
            }
        }

        @JvmStatic
        fun toJson(exercises: List<Exercise>?): String {
            val array = JSONArray()
            exercises?.forEach {
                array.put(JSONObject().put("title", it.title).put("desc", it.desc).put("duration", it.duration)
                    .put("loop", it.loop).put("video", it.video ?: ""))
            }
            return array.toString()
        }
    }
}
