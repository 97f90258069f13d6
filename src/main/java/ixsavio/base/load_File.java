/*
 * Downloads a queue of URLs to matching local paths on a loader's background thread, unpacks any
 * download whose file name ends in ".zip" into that file's folder and then deletes the archive.
 * Progress and the final log are posted as Bundle messages to the static handler of
 * frag_Dialog_Load_Files whenever it is set. When the first URL names the aopa map host, the queue
 * is rebuilt. link_aopa fetches a kmz and reads the doc.kml unpacked from it to find an index
 * archive. It then scans that archive's doc.kml for section links, and the fixed export XML is
 * queued after them.
 */
package ixsavio.base;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import ixsavio.base.dialogs.frag_Dialog_Load_Files;

/** Скачиваем файлы (ссылки и пути в массивах путей) */
@SuppressWarnings ("deprecation")
public class load_File extends AsyncTaskLoader<String> {

   // Localized error text, appended after each failed path in the log.
   private String st_err;
   // Parallel to al_url_paths: the URL at index i is saved to the path at index i. Both lists may
   // be cleared and refilled by loadInBackground.
   private ArrayList<String> al_file_paths;
   private ArrayList<String> al_url_paths;

   // Reads the "urls" and "files" string lists from args; loadInBackground needs both present and
   // the url list non-empty.
   public load_File(Context context, Bundle args) {
      super(context);
      st_err = context.getString(R.string.st_Error);
      if (args != null) {
         al_url_paths  = args.getStringArrayList("urls");
         al_file_paths = args.getStringArrayList("files");
      }
   }

   // Builds a log with one "path - error" line per failed download, sends it to the dialog through
   // endLoad and returns the same text as the loader result.
   @Override
   public String loadInBackground() {
      StringBuilder sb_log = new StringBuilder();
      // For the aopa host, the given lists are discarded. link_aopa failing only adds a log line;
      // the export XML is queued anyway, after any section archives link_aopa appended.
      if (al_url_paths.get(0).contains("maps.aopa.ru")) {
         al_file_paths.clear();
         al_url_paths.clear();
         if (!link_aopa()) { sb_log.append("aopa_base_link - ").append(st_err).append("\n"); }
         al_url_paths.add("http://maps.aopa.ru/export/exportFormRequest/?exportType=standart&exportAll[]=airport&exportAll[]=vert&exportFormat=xml&api_key=YOUR_API_KEY");
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/aopa_export.xml");
      }
      // Loop bound is the file list, so the url list must be at least as long. The 1-based
      // position i_arr + 1 is shown as the file counter.
      for (int i_arr = 0; i_arr < al_file_paths.size(); i_arr++) {
         String st_url  = al_url_paths.get(i_arr);
         String st_path = al_file_paths.get(i_arr);
         if (load_file(st_url, st_path, (i_arr +1))) { sb_log.append(al_file_paths.get(i_arr)).append(" - ").append(st_err).append("\n"); }
      }
      // An empty log means every load_file call returned false; trim drops the last newline.
      if (sb_log.length() < 1) { sb_log.append("ok"); }
      endLoad(sb_log.toString().trim());
      return sb_log.toString().trim();
   }

   /** Линки aopa один за другим (kmz, kml, kml) - добавляем в массивы путей накопительно */
   private boolean link_aopa() {
      String load_path, st_tmp;
      Matcher mr;
      // ИВПРФ
      load_path = IxsaVio.pathIxsaVio+"NavData/maps_aopa/aopa_ivprf.zip";
      // Saved with a ".zip" name so load_file unpacks the kmz, leaving doc.kml beside it for the
      // next read.
      if (load_file("http://aopa.ru/assets/files/ivprf.kmz", load_path, 1)) { return false; }
      try { st_tmp = Files.readFile(IxsaVio.pathIxsaVio+"NavData/maps_aopa/doc.kml"); } catch (IOException e) { return false; }
      mr = Pattern.compile("<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) { st_tmp=mr.group(1); } else { return false; }
      // Ссылки базы с aopa
      load_path = IxsaVio.pathIxsaVio+"NavData/maps_aopa/base_links/link.zip";
      if (load_file(st_tmp, load_path,1)) { return false; }
      try { st_tmp = Files.readFile(IxsaVio.pathIxsaVio+"NavData/maps_aopa/base_links/doc.kml"); } catch (IOException e) { return false; }
      // Зоны и районы
      mr = Pattern.compile("<name>Зоны и районы</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_uvd/areas_uvd.zip");
      }
      // Запретные зоны
      mr = Pattern.compile("<name>Запретные зоны</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_p/areas_p.zip");
      }
      // Опасные зоны
      mr = Pattern.compile("<name>Опасные зоны</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_d/areas_d.zip");
      }
      // Зоны ограничения полётов
      mr = Pattern.compile("<name>Зоны ограничения полётов</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/areas_r/areas_r.zip");
      }
      // Воздушные трассы
      mr = Pattern.compile("<name>Воздушные трассы</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_vt/vt_p.zip");
      }
      // Местные воздушные линии
      mr = Pattern.compile("<name>Местные воздушные линии</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_mvl/mvl_p.zip");
      }
      // Радиосредства и VRP
      mr = Pattern.compile("<name>Радиосредства и VRP</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_rnt/rnt_p.zip");
      }
      // Искусственные препятствия
      mr = Pattern.compile("<name>Искусственные препятствия</name>.+?<href>(http://.+?)</href>", Pattern.DOTALL).matcher(st_tmp);
      // The obstacles section queues two archives: the section link and a fixed regions archive.
      if(mr.find()) {
         al_url_paths.add(mr.group(1));
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/obst_p.zip");
         al_url_paths.add("http://downloads.example/download/obst_regions.zip");
         al_file_paths.add(IxsaVio.pathIxsaVio + "NavData/maps_aopa/points_obst/obst_regions.zip");
      }

      return true;
   }


   /** Загружаем файл по ссылке в путь загрузки с индикацией прогресса; true - ошибка */
   private boolean load_file (String lnk, String load_path, int i_arr) {

      int count;
      try {
         URL url = new URL(lnk);
         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         // Asks for an uncompressed body so the content length matches the bytes counted for
         // progress.
         connection.setRequestProperty("Accept-Encoding", "identity");
         // 20 s to connect; the 180 s read timeout applies to each blocking read, not the whole
         // download.
         connection.setConnectTimeout(20000);
         connection.setReadTimeout(180000);
         connection.connect();
         InputStream input = connection.getInputStream();
         // May be -1 when the server gives no length; -1 / 1024 is 0 in integer division, so the
         // bar total becomes 0.
         int lenghtOfFile = connection.getContentLength();

         File fl = new File(load_path);

         File if_pt = new File(fl.getParent());
         // Parent folders are created before writing; failure to create them counts as an error.
         if (!if_pt.exists()) if (!if_pt.mkdirs()) return true;
         FileOutputStream output = new FileOutputStream(fl);

         // A type 0 message starts a new item: it sets the name, resets cur_1, and gives the size
         // in KB plus the file counter.
         if (frag_Dialog_Load_Files.handler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("type", 0);
            b.putString("msg", fl.getName()); // начали загрузку нового файла, прогрессбар посередине сбрасываем
            b.putInt("cur_1", 0);
            b.putInt("tot_1", lenghtOfFile / 1024);
            b.putInt("cur_2", i_arr); // номер обрабатываемого файла
            b.putInt("tot_2", al_file_paths.size()); // всего файлов в очереди на обработку
            msg.setData(b);
            frag_Dialog_Load_Files.handler.sendMessage(msg);
         }

         byte data[] = new byte[4 * 1024];
         int total = 0;
         // Each type 1 message carries whole KB read so far, for example 10,000 bytes gives cur_1
         // 9.
         while ((count = input.read(data)) > 0) {
            output.write(data, 0, count);
            total += count;
            if (frag_Dialog_Load_Files.handler != null) {
               Message msg = new Message();
               Bundle b = new Bundle();
               b.putInt("type", 1);
               b.putInt("cur_1", total / 1024);
               msg.setData(b);
               frag_Dialog_Load_Files.handler.sendMessage(msg);
            }
         }

         input.close();
         output.close();
         connection.disconnect();

         // разархивируем, если это архив и удаляем
         if (fl.getName().endsWith(".zip")) {
            // ZipFile is opened only to get the entry count for the per-entry counter.
            ZipFile check = new ZipFile(fl);
            int count_ent_tot = check.size();
            FileInputStream is;
            ZipInputStream zis;
            ZipEntry ze;
            is = new FileInputStream(fl);
            zis = new ZipInputStream(new BufferedInputStream(is));
            int count_ent = 0;
            while ((ze = zis.getNextEntry()) != null) {
               byte[] buffer = new byte[4 * 1024];
               String filename = File.separator + ze.getName();
               // getSize is -1 for entries whose size the stream does not know yet, so tot_1 is
               // then 0.
               int se = (int) ze.getSize();
               if (frag_Dialog_Load_Files.handler != null) { // прогресс бар на каждый файл в архиве
                  Message msg = new Message();
                  Bundle b = new Bundle();
                  b.putInt("type", 0);
                  b.putString("msg", "unzip: "+filename); // начали распаковку нового файла, прогрессбар посередине сбрасываем
                  b.putInt("cur_1", 0);
                  b.putInt("tot_1", se / 1024);
                  b.putInt("cur_2", ++count_ent);
                  b.putInt("tot_2", count_ent_tot);
                  msg.setData(b);
                  frag_Dialog_Load_Files.handler.sendMessage(msg);
               }
               // Resolves the entry inside the archive's own folder; an entry escaping it throws
               // and aborts the whole download.
               File target = zipTarget(fl.getParentFile(), ze.getName());
               if (!ze.isDirectory()) {
                  // Parent folders are made per file, since an archive need not list its
                  // directories as entries.
                  if (!target.getParentFile().exists()) if (!target.getParentFile().mkdirs()) return true;
                  FileOutputStream fout = new FileOutputStream(target);
                  int count_fl = 0;
                  while ((count = zis.read(buffer)) != -1) {
                     fout.write(buffer, 0, count);
                     count_fl += count;
                     if (frag_Dialog_Load_Files.handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putInt("cur_1", count_fl / 1024);
                        msg.setData(b);
                        frag_Dialog_Load_Files.handler.sendMessage(msg);
                     }
                  }
                  fout.close();
                  zis.closeEntry();
               } else {
                  File folder = target;
                  if (!folder.exists()) if (!folder.mkdirs()) return true;
               }
            }
            zis.close();
            // Удаление архива
            if(!fl.delete()) return true;
         }

      } catch (IOException e) {
         return true;
      }
      return false;
   }

   /** Путь файла из архива внутри папки распаковки */
   private static File zipTarget(File dir, String name) throws IOException {
      File target = new File(dir, name);
      String base = dir.getCanonicalPath();
      String path = target.getCanonicalPath();
      if (!path.equals(base) && !path.startsWith(base + File.separator)) {
         throw new IOException("Zip entry outside target folder: " + name);
      }
      return target;
   }

   // Sends end=true with the log text so the dialog can finish; nothing is sent when no handler is
   // set.
   private void endLoad(String st_data) {
      if (frag_Dialog_Load_Files.handler != null) {
         Message msg = new Message();
         Bundle b = new Bundle();
         b.putBoolean("end", true);
         b.putString("end_data", st_data);
         msg.setData(b);
         frag_Dialog_Load_Files.handler.sendMessage(msg);
      }
   }

}
