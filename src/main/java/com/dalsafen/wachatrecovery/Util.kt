/*
 * Date helpers that parse text in the "EEE MMM dd HH:mm:ss zzz yyyy" pattern or format the current
 * time and epoch values. The file also has a serialization pair: saveSerializedObject writes an
 * ImageModel list to an app-private file, and getSerializedObject reads the file "favouriteFiles"
 * back into DataController's favourite list, replacing what it held. A save only reaches that list
 * if it used the same file name.
 */
package com.dalsafen.wachatrecovery

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import com.dalsafen.wachatrecovery.model.ImageModel
import com.dalsafen.wachatrecovery.utils.DataController
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Util {
    companion object {
        /**
         * Kept between calls to convertImageDate, so that method returns an empty string only
         * while no parse has ever succeeded.
         */
        private var convertedDate: Date? = null


        var arraylist = ArrayList<ImageModel>()


        /**
         * For example, "Mon Jan 05 10:20:30 UTC 2015" becomes "05-01-2015 10:20:30" when the
         * device zone is UTC; destFormat uses the default zone, and text that doesn't parse throws
         * ParseException.
         */
        fun convertToCustomFormat(dateStr: String): String {
            val utc = TimeZone.getTimeZone("UTC")
            val sourceFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
            val destFormat =
                SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH)

            sourceFormat.timeZone = utc
            val convertedDate = sourceFormat.parse(dateStr)
            return destFormat.format(convertedDate)
        }

        /**
         * Returns epoch milliseconds, or 0 when the text can't be parsed, so 0 also stands for
         * failure.
         */
        fun mediaLastModDateMilisecond(dateStr: String): Long {
            val formatter = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)

            try {
                val d1 = formatter.parse(dateStr)
                val time = d1.time
                println("Date in milli :: $time")
                return time
            } catch (e1: ParseException) {
                e1.printStackTrace()
            }
            return 0
        }

        fun convertImageDate(dateStr: String?): String {

            val utc = TimeZone.getTimeZone("UTC")
            val sourceFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
            val destFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            try {
                sourceFormat.timeZone = utc
                convertedDate = sourceFormat.parse(dateStr!!)
                Log.e("last_modified_date_change", destFormat.format(convertedDate!!))
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            if (convertedDate != null) {
                return destFormat.format(convertedDate!!)
            }
            return ""
        }

        fun getCurrentDate(): String {
            val c = Calendar.getInstance().time

            val df: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            return df.format(c)
        }

        /**
         * Current time on a 12-hour clock with an AM/PM marker, such as 03:07 PM.
         */
        fun getReminingTime(): String {
            return DateFormat.format("hh:mm aaa", Calendar.getInstance().time) as String
        }

        /**
         * Uses the fixed GMT+05:30 zone and 12-hour hh with no AM/PM marker, so 0 gives
         * "01-01-1970 05:30:00".
         */
        fun getDate(timeStamp: Long): String {
            try {
                Log.e("TAG", "getDate: timeStamp" + timeStamp)
                val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.UK)
                val netDate = Date(timeStamp)
                sdf.timeZone = TimeZone.getTimeZone("GMT+05:30")
                return sdf.format(netDate)
            } catch (ex: Exception) {
                return ""
            }
        }

        /**
         * Overwrites the private file named fileName with obj. Any failure, including a null
         * fileName, is rethrown as RuntimeException.
         */
        fun saveSerializedObject(
            cntx: Context,
            fileName: String?,
            obj: ArrayList<ImageModel>
        ) {

            try {
                Log.e("fav_mark_3a size of obj", "" + obj.size)
                Log.e("fav_mark_3", "" + fileName!!)
                val fos: FileOutputStream =
                    cntx.openFileOutput(fileName, Context.MODE_PRIVATE)
                val oos = ObjectOutputStream(fos)
                oos.writeObject(obj)
                oos.close()
                fos.close()
                Log.e("fav_mark_4", "" + fileName)
            } catch (e: IOException) {
                println("save_daata :- " + e.message)
                throw RuntimeException(e)
            } catch (ex: Exception) {
                println("save_daata :- " + ex.message)
                throw RuntimeException(ex)
            }
        }

        /**
         * A missing file fails at openFileInput, before the clear, so the list is left untouched.
         * If reading fails after the clear, the list stays empty.
         */
        fun getSerializedObject(context: Context) {
            try {
                val fileInputStream: FileInputStream? = context.openFileInput("favouriteFiles")

                val objectInputStream = ObjectInputStream(fileInputStream)
                DataController.getInstance()!!.favouriteDataControllerList.clear()
                DataController.getInstance()!!.favouriteDataControllerList.addAll(
                    objectInputStream.readObject() as Collection<ImageModel>
                )
                objectInputStream.close()
                fileInputStream?.close()

                Log.e(
                    "Deserialized",
                    "" + DataController.getInstance()!!.favouriteDataControllerList.size
                )

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }

    }
}
