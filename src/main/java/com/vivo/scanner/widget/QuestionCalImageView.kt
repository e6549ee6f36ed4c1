/*
 * Draws marks for calculation results over an image. setData turns each expArea's four coordinates
 * into a Rect with its type, stores the image rotation and requests a redraw. onDraw rotates the
 * canvas for 90 or 270 degrees so that the marks can be drawn in unrotated coordinates. Correct
 * areas get the right icon. Wrong areas get a red rounded outline and the wrong icon, each icon
 * placed just right of its area.
 */
package com.vivo.scanner.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.vivo.scanner.R
import com.vivo.scanner.question.QuestionCalBean
import com.vivo.scanner.util.BitmapUtil
import com.vivo.scanner.util.DisplayUtil

internal class QuestionCalImageView @JvmOverloads constructor(context: Context,
                                                              attrs: AttributeSet? = null,
                                                              defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private val correctBitmap: Bitmap = BitmapUtil.getBitmap(context, R.drawable.cal_right)
    private val wrongBitmap: Bitmap = BitmapUtil.getBitmap(context, R.drawable.cal_wrong)
    private val marks: ArrayList<CalMark> = arrayListOf()
    private var rotation: Int = 0
    private val iconMargin = 9
    private var highlightRect = RectF()
    private val cornerRadius: Float = DisplayUtil.dp2px(context, 5f).toFloat()

    companion object {
        const val CORRECT = 0
        const val WRONG = 2
    }

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        // This stroke paint is used only for the outline around WRONG areas.
        paint.color = 0xFFF41222.toInt()
        paint.strokeWidth = DisplayUtil.dp2px(context, 1f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (marks.size > 0) {
            canvas.save()
            // With rotation 90, a drawn point (x, y) lands at (y, measuredHeight - x). With 270 it
            // lands at (measuredWidth - y, x). Other values leave the canvas unrotated.
            when (rotation) {
                90 -> {
                    canvas.translate(0f, measuredHeight.toFloat())
                    canvas.rotate((360 - rotation).toFloat())
                }
                270 -> {
                    canvas.translate(measuredWidth.toFloat(), 0f)
                    canvas.rotate((360 - rotation).toFloat())
                }
            }
            for (mark in marks) {
                // An expType other than CORRECT or WRONG draws nothing.
                when (mark.expType) {
                    CORRECT -> {
                        drawIcon(canvas, mark.rect, correctBitmap)
                    }
                    WRONG -> {
                        highlightRect.set(mark.rect)
                        canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, paint)
                        drawIcon(canvas, mark.rect, wrongBitmap)
                    }
                }
            }
            canvas.restore()
        }
    }

    private fun drawIcon(canvas: Canvas, rect: Rect, bitmap: Bitmap) {
        // The icon is centred vertically on the area.
        val top = (rect.top + rect.bottom) / 2 - bitmap.height / 2
        // Under a 90 or 270 rotation, the drawing x axis runs along the view's height, so that
        // becomes the limit.
        val width = if (rotation != 90 && rotation != 270) {
            measuredWidth
        } else {
            measuredHeight
        }
        // The icon sits iconMargin pixels right of the area, clamped to the edge. For example,
        // width 1080, right 1050 and icon width 48 give 1107 > 1080, so x = 1080 - 9 - 48 = 1023.
        canvas.drawBitmap(bitmap, if (rect.right + iconMargin + bitmap.width > width) {
            (width - iconMargin - bitmap.width).toFloat()
        } else {
            (rect.right + iconMargin).toFloat()
        }, top.toFloat(), null)
    }

    fun setData(dataBean: QuestionCalBean.DataBean, rotation: Int) {
        marks.clear()
        this.rotation = rotation
        if (dataBean.expAreas != null) {
            for (area in dataBean.expAreas) {
                val coordinate = area.coordinate
                // coordinate is read as left, top, right, bottom and needs at least four entries.
                val rect = Rect(coordinate[0], coordinate[1], coordinate[2], coordinate[3])
                marks.add(CalMark(rect, area.expType))
            }
            invalidate()
        }
    }

    class CalMark(val rect: Rect, val expType: Int)
}
