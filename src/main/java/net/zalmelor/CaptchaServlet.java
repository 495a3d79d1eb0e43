/*
 * Serves a PNG showing a random four-digit code and stores the same code in the session under
 * valcode. Each request replaces the stored code, so only the latest image matches it.
 */
package net.zalmelor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证码图片：随机 4 位数字存入 session 的 valcode
 */
@WebServlet(name = "Captcha",value = "/captcha")
public class CaptchaServlet extends HttpServlet {
    private static SecureRandom random=new SecureRandom();

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Zero-padded, so 7 becomes 0007 and every code has four digits.
        String code=String.format("%04d",random.nextInt(10000));
        request.getSession().setAttribute("valcode",code);
        BufferedImage image=new BufferedImage(60,24,BufferedImage.TYPE_INT_RGB);
        Graphics2D g=image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0,0,60,24);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF,Font.BOLD,18));
        g.drawString(code,6,19);
        g.dispose();
        response.setContentType("image/png");
        // Asks caches not to reuse the image, so a reload yields a new code.
        response.setHeader("Cache-Control","no-cache");
        ImageIO.write(image,"png",response.getOutputStream());
    }
}
